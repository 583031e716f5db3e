/*
 * Base for models the user can mark as favourite. It holds the flag, parcels it as one byte and
 * runs the toggle as a server request. A toggle builds request parameters from subclass hooks on a
 * background thread and sends them through the shared ApiCommunicator with this object as
 * receiver. The response callbacks then flip the flag, notify the stored listener once, persist
 * the result and clear the listener.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.teldelor.demo.interfaces.ChangeFavouriteListener;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;

import java.util.Map;

public abstract class FavouritableModel extends BaseObject implements Parcelable, ApiCommunicator.ApiCommunicatorReceiver {
    private static final String TAG = FavouritableModel.class.getSimpleName();

    /**
     * Callbacks compare their tag with this value, so responses for other requests routed here are
     * ignored.
     */
    private static final String FAVORITE_UPDATE_TAG = "com.teldelor.favorite.update.tag";

    /**
     * True from the start of changeFavoriteState until a success, error or no-connection callback
     * for the favourite tag arrives.
     */
    public boolean progressUpdate = false;
    private boolean favorite = false;
    private ChangeFavouriteListener listener;

    public FavouritableModel(long id) {
        super(id);
    }

    /**
     * Reads the flag after BaseObject's data as a byte where any non-zero value means favourite,
     * matching writeToParcel.
     */
    protected FavouritableModel(Parcel in) {
        super(in);
        this.favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public long getId() {
        return id;
    }

    protected abstract void updateDBFavouriteState();

    protected abstract void updateParamsForChangeFavouriteState(Map<String, String> requestParams, boolean isFavourite);

    /**
     * Stores the listener in a field, so a second call before the response replaces the first
     * listener and only the last one is notified. The flag is not flipped here: subclasses get the
     * current state and choose add or remove from it, and the flip happens only on a successful
     * response.
     */
    public void changeFavoriteState(final ChangeFavouriteListener listener) {
        progressUpdate = true;
        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> requestUserParams = AppDelegate.getInstance().defaultUserRequestParams();
                updateParamsForChangeFavouriteState(requestUserParams, FavouritableModel.this.isFavorite());
                ApiCommunicator.sharedInstance().receiveGet(
                        "profileappnew", requestUserParams, FAVORITE_UPDATE_TAG,
                        (ApiCommunicator.ApiCommunicatorReceiver) FavouritableModel.this);
            }

        }).start();

    }

    @Override
    public void receiveResponse(String response, String tag) {
        Log.d(TAG, "receiveResponse: " + response + ", tag: " + tag);
        if (tag.equals(FAVORITE_UPDATE_TAG)) {
            progressUpdate = false;
            if (listener != null) {
                this.setFavorite(!this.isFavorite());
                listener.didChangeFavouriteState(this, true);
                updateDBFavouriteState();
                listener = null;
            }
        }
    }

    @Override
    public void receiveError(int statusCode, String reasonPhrase, String tag) {
        Log.d(TAG, "receiveError: " + statusCode + ", reasonPhrase: " + reasonPhrase + ", tag: " + tag);
        if (statusCode == 401) {
            AppDelegate.getInstance().didReceivedUnauthorizedStatus();
        } else {
            if (tag.equals(FAVORITE_UPDATE_TAG)) {
                progressUpdate = false;
                if (listener != null) {
                    listener.didChangeFavouriteState(this,false);
                    listener = null;
                }
            }
        }
    }

    @Override
    public void noInternetConnection(String tag) {
        if (tag.equals(FAVORITE_UPDATE_TAG)) {
            progressUpdate = false;
            if (listener != null) {
                listener.didChangeFavouriteState(this,false);
                listener = null;
            }
        }
    }
}
