/*
 * Hands a fragment the SlidingFragment that is set as its parent.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.fragments.SlidingFragment;

public interface ChildFragment {

    void setParentFragment(SlidingFragment parentFragment);

}
