/*
 * Callback receiving a favouritable item together with its new favoured state.
 */
package com.teldelor.demo.interfaces;

import com.teldelor.demo.models.FavouritableModel;

public interface ChangeFavouriteListener <T extends FavouritableModel> {

    void didChangeFavouriteState(T item, boolean favoured);

}
