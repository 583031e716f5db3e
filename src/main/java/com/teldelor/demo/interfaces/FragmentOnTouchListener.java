/*
 * Receives raw MotionEvents that are forwarded to a fragment.
 */
package com.teldelor.demo.interfaces;

import android.view.MotionEvent;

public interface FragmentOnTouchListener {

    void onTouch(MotionEvent ev);

}
