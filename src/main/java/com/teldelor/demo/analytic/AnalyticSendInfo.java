/*
 * One event in an upload package, serialized by Gson under the keys page, id and timestamp.
 */
package com.teldelor.demo.analytic;

import com.google.gson.annotations.SerializedName;

/**
 * Data for sending into server.
 */

public class AnalyticSendInfo {

    @SerializedName("page")
    private final String page;

    @SerializedName("id")
    private final Long elementId;

    @SerializedName("timestamp")
    private final Long timestamp;

    public AnalyticSendInfo(String page, long elementId, long timestamp) {
        this.page = page;
        // Element ids of 0 or less become null, and Gson then leaves "id" out of the JSON.
        this.elementId = elementId > 0 ? elementId : null;
        this.timestamp = timestamp;
    }
}
