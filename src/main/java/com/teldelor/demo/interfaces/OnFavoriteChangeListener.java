package com.teldelor.demo.interfaces;

import com.teldelor.demo.models.FavouritableModel;

/**
 * Notified with the model whose favourite state changed.
 */
public interface OnFavoriteChangeListener {

    /**
     * Callback is called when some item change favorite state
     */
    void onFavoriteChange(FavouritableModel object);
}
