/*
 * Pairs a message with a title and a count, and loads its related messages from the local database
 * on first use.
 */
package com.teldelor.demo.models;

import android.database.Cursor;

import com.teldelor.demo.tools.AppDelegate;

import java.util.ArrayList;

public class MessageInfo {
    public Message message;
    public String title;
    public long count;


    /**
     * Cache for getSubMessages, which fills it lazily.
     */
    protected ArrayList<Message> subMessages;

    public MessageInfo(String title, Message message, long count) {
        this.title = title;
        this.message = message;
        this.count = count;
        this.subMessages = new ArrayList<>();
    }

    //with offset for join

    public MessageInfo(Cursor cursor, int offset) {
        this.title = cursor.getString(offset + 0);
        // The message's columns start one after the title column.
        this.message = new Message(cursor, offset+1);
        count = cursor.getLong(offset+11);
        this.subMessages = new ArrayList<>();
    }

    /**
     * An empty cache triggers a query on every call, so a conversation with no stored messages is
     * queried again each time. The returned list is the cached list itself, not a copy.
     */
    public ArrayList<Message> getSubMessages() {
        if (subMessages.size() == 0) {
            subMessages = AppDelegate.getInstance().dbHelper.getMessagesFromInfo(this);
        }
        return subMessages;
    }


}
