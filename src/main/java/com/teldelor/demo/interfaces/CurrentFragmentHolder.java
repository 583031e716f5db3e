/*
 * Accepts a fragment to register with the implementing holder.
 */
package com.teldelor.demo.interfaces;

import android.support.v4.app.Fragment;

public interface CurrentFragmentHolder {

    void registerFragment(Fragment fragment);

}
