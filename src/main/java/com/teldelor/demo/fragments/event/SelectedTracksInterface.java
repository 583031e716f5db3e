/*
 * Receives the set of track ids that the events list is filtered by.
 */
package com.teldelor.demo.fragments.event;

import java.util.Set;

public interface SelectedTracksInterface {
    void setSelectedCategories(Set<Long> selectedTracks);
}
