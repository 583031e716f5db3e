/*
 * Lets a fragment register a FragmentOnTouchListener to receive touch events.
 */
package com.teldelor.demo.interfaces;

public interface RegisterOnTouchListener {

    void registerOnTouchListener(FragmentOnTouchListener FragmentOnTouchListener);

}
