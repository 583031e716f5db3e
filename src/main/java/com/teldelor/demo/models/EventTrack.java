/*
 * Holds a titled, coloured event track with an event count and a meeting status. An empty or null
 * colour falls back to a fixed grey hex value.
 */
package com.teldelor.demo.models;

import android.text.TextUtils;

public class EventTrack extends BaseObject {
    public int events;
    public String title;
    public String color;
    public Meeting.MeetingStatus meetingStatus;

    public EventTrack(long id, String title, int events, String color, Meeting.MeetingStatus meetingStatus) {
        super(id);
        this.events = events;
        this.title = title;
        this.id = id;
        this.color = TextUtils.isEmpty(color) ? "#aaaaaa" : color;
        this.meetingStatus = meetingStatus;
    }
}
