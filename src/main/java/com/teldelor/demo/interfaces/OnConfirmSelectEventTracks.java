/*
 * Callback receiving the list of track ids whose selection was confirmed.
 */
package com.teldelor.demo.interfaces;

import java.util.ArrayList;

public interface OnConfirmSelectEventTracks {

    void confirmSelectTracks(ArrayList<Long> trackIds);

}
