/*
 * Callback passing the category ids and a SelectedTracksInterface when the tracks button is
 * clicked.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.fragments.event.SelectedTracksInterface;

import java.util.ArrayList;

public interface EventsTracksButtonClickListener {

    void eventsTracksButtonClicked(ArrayList<Long> categoryIds, SelectedTracksInterface selectedTracks);

}
