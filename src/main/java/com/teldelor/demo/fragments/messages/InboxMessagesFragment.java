/*
 * Lists the inbox for the current user id by running the inbox query. Each result goes into the
 * shared base list: the adapter is attached when the first result arrives, and every result
 * replaces all items.
 */
package com.teldelor.demo.fragments.messages;

import com.teldelor.demo.interfaces.db.OnFinishQueryCollectionListener;
import com.teldelor.demo.models.Message;
import com.teldelor.demo.tools.AppDelegate;

import java.util.Collection;

public class InboxMessagesFragment extends MessagesFragment {
    private static final String TAG = "InboxMessagesFragment";


    @Override
    protected void updateList() {
        dbHelper.getInboxMessagesList(AppDelegate.getInstance().getUserId(),
                new OnFinishQueryCollectionListener<Message>() {
                    @Override
                    public void onSuccessCollectionQuery(Collection<Message> messages) {
                        // Attaching only when no adapter is set keeps later reloads on the same
                        // adapter.
                        if(getListAdapter() == null) {
                            setListAdapter(baseAdapter);
                        }
                        updateAllItems(messages);
                    }
                });
    }
}
