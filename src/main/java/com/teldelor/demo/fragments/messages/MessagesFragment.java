/*
 * Shared base for the message-list tabs. It holds the message list, builds the adapter over it,
 * adds a "new message" menu item for the host activity and turns an item selection into a read
 * request. onAttach takes the host activity as the write listener and registers one receiver under
 * three names. onDetach unregisters that receiver and drops the listener. A favourite change only
 * broadcasts a notification, so each attached tab reloads through its own updateList.
 */
package com.teldelor.demo.fragments.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.teldelor.demo.adapters.message.MessagesAdapter;
import com.teldelor.demo.fragments.MyItemsFragment;
import com.teldelor.demo.fragments.messages.enums.MessageTypes;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.interfaces.ReadMessageButtonListener;
import com.teldelor.demo.interfaces.SelectedItemListener;
import com.teldelor.demo.interfaces.WriteMessageButtonListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.NotificationCenter;

import java.util.ArrayList;

/**
 * Base for the inbox, sent and important tabs. Subclasses supply the query in updateList; every
 * tab reloads on the favourite-change, "db_updated" and "users_data_updated" notifications.
 */
public abstract class MessagesFragment extends MyItemsFragment<Message> implements
        OnFavoriteChangeListener, SelectedItemListener {

    private static final String TAG                    = "MessagesFragment";
    /**
     * Local notification name sent by onFavoriteChange and listened to by every attached tab.
     */
    protected static final String TAG_CHANGE_FAVORITE = "change favorite";

    /**
     * Backing list handed to the adapter in createAdapter; the subclasses pass the same list to
     * theirs.
     */
    protected ArrayList<Message> messages  = new ArrayList<>();
    /**
     * Kept so a click can be matched by item id and showDeleteMenuItem can toggle it; null until
     * the options menu is created.
     */
    protected MenuItem           newMessageIcon;

    /**
     * The host activity, cast in onAttach and cleared in onDetach, which is why
     * onOptionsItemSelected checks for null.
     */
    private WriteMessageButtonListener writeMessageButtonListener;
    /**
     * One receiver serves every notification. It reloads only while the fragment is added, so a
     * late broadcast never queries on behalf of a detached fragment.
     */
    private BroadcastReceiver mDBUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mDBUpdatedReceiver: receive notification from: "+context+", intent: "+intent);
            if(isAdded())
                updateList();
        }
    };

    @Override
    public void createAdapter() {
        baseAdapter = new MessagesAdapter(getActivity(), this, messages);
        // The load starts right after the adapter exists, so the first query result has an adapter
        // to attach.
        updateList();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fixed item id 3; onOptionsItemSelected compares against getItemId rather than the
        // constant.
        newMessageIcon = menu.add(0, 3, 0, "New message");
        newMessageIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        newMessageIcon.setIcon(android.R.drawable.ic_menu_edit);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A new message passes id 0 with the NewMessage type, while the reader's reply passes the
        // message's id.
        if (writeMessageButtonListener != null && newMessageIcon.getItemId() == id) {
            writeMessageButtonListener.writeMessageButtonClicked(0,
                    MessageTypes.NewMessage.getValue());
        }
        // Always falls through to super, so the base class still sees every selection, including
        // this one.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected abstract void updateList();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // WriteMessageButtonListener.
        writeMessageButtonListener = ((WriteMessageButtonListener) this.getActivity());
        // The same receiver is registered under all three names, so any of them triggers
        // updateList.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, TAG_CHANGE_FAVORITE);
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "db_updated");
        // Messages come with the user's data, whose sync ends with this notification.
        NotificationCenter.registerReceiver(getContext(), mDBUpdatedReceiver, "users_data_updated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registrations in onAttach, so a detached fragment stops receiving
        // notifications.
        getContext().unregisterReceiver(mDBUpdatedReceiver);
        writeMessageButtonListener = null;
    }


    @Override
    protected void detailsForObject(long oid) {
        ((ReadMessageButtonListener) getActivity()).readMessageButtonClicked(oid);
    }

    @Override
    public void showDeleteMenuItem(boolean show) {
        // The new-message icon is shown exactly when the delete item is not, and hidden when it
        // is.
        newMessageIcon.setVisible(!show);
    }

    @Override
    public void onFavoriteChange(FavouritableModel model) {
        if(isAdded())
            NotificationCenter.sendLocalNotification(TAG_CHANGE_FAVORITE);
    }
}
