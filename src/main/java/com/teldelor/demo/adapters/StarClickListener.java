/*
 * Handles a tap on a favourite star for any FavouritableModel. It hides the star, shows the
 * progress view and asks item to change its favourite state; when the callback arrives it restores
 * the views and passes the result to the optional listener. item must be assigned before the first
 * tap. While the request runs, the tapped view is disabled and tagged with item. A callback whose
 * model is no longer that tag is dropped, so a view rebound to another item is left untouched.
 */
package com.teldelor.demo.adapters;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.models.FavouritableModel;

public class StarClickListener<T extends FavouritableModel> implements View.OnClickListener {

    private static final String TAG = "StarClickListener";
    public View star;
    public View progress;
    public T item;
    public ChangeFavouriteListener listener;

    public StarClickListener(@NonNull View star,  @NonNull View progress) {
        this.star = star;
        this.progress = progress;
    }
    @Override
    public void onClick(final  View v) {

        // A tap is ignored while the item's previous update is still pending.
        if (!item.progressUpdate) {
            v.setEnabled(false);
            star.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);

            final View view = v;

            v.setTag(item);

            item.changeFavoriteState(new ChangeFavouriteListener() {
                @Override
                public void didChangeFavouriteState(FavouritableModel model, boolean success) {
                    Log.d(TAG, "model: " + model + ", favorite: " + model.isFavorite());
                    // Compared by identity, so only the exact object that started the request
                    // counts.
                    if (view.getTag() != model) {
                        return;
                    }
                    // The view and the star come back after both success and failure, and the
                    // listener is told either way.
                    view.setEnabled(true);
                    if (success) {
                        // On failure the star keeps its previous selection.
                        star.setSelected(model.isFavorite());
                    }
                    progress.setVisibility(View.INVISIBLE);
                    star.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.didChangeFavouriteState(model, success);
                    }
                }
            });
        }

    }
}
