/*
 * Callback reporting a clicked speaker by its long id.
 */
package com.teldelor.demo.interfaces;

public interface SpeakersItemClickListener {

    void speakerItemClicked(long speakerId);

}
