/*
 * MessagesAdapter for inbox messages, created with a null favourite change listener.
 */
package com.teldelor.demo.adapters.message;

import android.content.Context;

import com.teldelor.demo.models.Message;

import java.util.ArrayList;

public class InboxMessageAdapter extends MessagesAdapter {

    public InboxMessageAdapter(Context context, ArrayList<Message> messages) {
        super(context, null, messages);
    }
}
