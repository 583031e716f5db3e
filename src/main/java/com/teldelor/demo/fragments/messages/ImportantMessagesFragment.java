/*
 * Shows the current user's important messages in the shared message list, using its own adapter
 * and query. createAdapter builds the adapter over the base class's message list and starts the
 * first load. The query callback attaches that adapter when the first result arrives, then
 * replaces all items. On a favourite change, the base class broadcasts the notification that makes
 * every tab reload, and this tab also drops the message from its adapter at once.
 */
package com.teldelor.demo.fragments.messages;

import com.teldelor.demo.adapters.message.ImportantMessagesAdapter;
import com.teldelor.demo.adapters.message.MessagesAdapter;
import com.teldelor.demo.interfaces.OnFavoriteChangeListener;
import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.FavouritableModel;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.AppDelegate;

import java.util.Collection;

public class ImportantMessagesFragment extends MessagesFragment implements OnFavoriteChangeListener {
    private static final String TAG = "ImportantMessagesFragment";

    @Override
    public void createAdapter() {
        baseAdapter = new ImportantMessagesAdapter(getActivity(), this, messages);
        updateList();
    }

    @Override
    protected void updateList() {
        dbHelper.getImportantMessagesList(AppDelegate.getInstance().getUserId(),
                new OnFinishQueryCollectionListener<Message>() {
                    @Override
                    public void onSuccessCollectionQuery(Collection<Message> messages) {
                        // The adapter is attached only on the first result, so later reloads
                        // refill the same adapter instead of setting it again.
                        if(getListAdapter() == null)
                            setListAdapter(baseAdapter);
                        updateAllItems(messages);
                    }
                });
    }


    @Override
    public void onFavoriteChange(FavouritableModel model) {
        // The base call comes first so the reload notification still goes out; the local removal
        // then hides the message without waiting for that reload, and only while the fragment is
        // added.
        super.onFavoriteChange(model);
        if(isAdded())
            ((MessagesAdapter) baseAdapter).remove((Message) model);
    }
}
