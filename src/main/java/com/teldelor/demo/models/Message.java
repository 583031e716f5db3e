/*
 * Models one chat message in three forms: a Gson object unwrapped from a JSON "message" key, a row
 * read from the local SQLite database through one of three cursor layouts, and a Parcel for
 * passing between Android components. Besides the cursor constructors, persistence goes through
 * the AppDelegate singleton's dbHelper, and server calls go through the shared ApiCommunicator.
 * sendToServer posts a new message, and updateFromJson can then apply the server's copy, including
 * its id, to the same object. setReaded and delete change the local row and also send a request to
 * the server.
 */
package com.teldelor.demo.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Message extends FavouritableModel {

	/**
	 * Gson target for replies shaped like {"message": {...}}; Message fields are filled by
	 * matching JSON key names.
	 */
	private class MessageWrapper{
		public Message message;
	}

    private static final String TAG = "Message";
	private static final String TAG_DELETE_MESSAGE = "com.teldelor.chat.message.delete";
	private static final String TAG_READED_UPDATE = "com.teldelor.message.readed.tag";

    public long receiver_id;
    public long sender_id;
	public long timestamp;
	public String subject;
	public String body;

	/**
	 * Filled only by Gson; fromJson and updateFromJson turn any value above 0 into the favourite
	 * flag.
	 */
	private int is_favorite;

	//For view
	public long exhibitorId;
	public boolean incoming;
	public String exhibitorName;
	/**
	 * Changed through setReaded so that the server request and the local row follow each change.
	 */
	private boolean readed = false;
	public String correspondentName;
	//FOLLOW CORRESPONDENT (recipient(me) or sender(other person)), so it's changeble property;
	public long correspondentId;

	public boolean isCorrespondentAdmin;
	public boolean isReaded() {
		return readed;
	}

	/**
	 * Builds a locally written message with its time in whole seconds, e.g. 1,700,000,000,123 ms
	 * becomes 1,700,000,000; sender_id and receiver_id stay 0.
	 */
	public Message(long message_id, long sender_or_receiver_id, String body) {
		super(message_id);
		this.correspondentId = sender_or_receiver_id;
		this.body = body;
		timestamp = (new Date().getTime()) / 1000l;
		subject = "_";
	}

	/**
	 * Fills the view fields from values the caller already has; sender_id and receiver_id stay 0.
	 */
	public Message(long message_id, String sender_or_receiver_name, long sender_or_receiver_id, String subject, String body, long date, long exhibitor_id, boolean favourite, boolean isAdmin,boolean isReaded) {
		super(message_id);
		this.correspondentName = sender_or_receiver_name;
		this.correspondentId = sender_or_receiver_id;
		this.subject = subject;
		this.body = body;
		this.timestamp = date;
		this.exhibitorId = exhibitor_id;
		setFavorite(favourite);
		isCorrespondentAdmin=isAdmin;
		this.readed=isReaded;
	}
    /**
     * Writes the current favourite flag to this message's row in the local database.
     */
    @Override
    protected void updateDBFavouriteState() {
        AppDelegate.getInstance().dbHelper.updateMessageFavouriteState(id, isFavorite());
    }

    /**
     * Adds the message id, and the favourite argument picks which one of the two flag keys is
     * sent.
     */
    @Override
    protected void updateParamsForChangeFavouriteState(Map<String, String> params, boolean favourite) {
        params.put("message_id", String.valueOf(id));
        params.put(favourite ? "del_from_favorite" : "add_to_favorite", "true");
    }
    private static final String REQUEST_SEND_MESSAGE = "sendmessage";
    /**
     * sendToServer appends the message id, so each send gets its own tag, e.g. id 42 gives
     * "com.teldelor.chat.message.new42".
     */
    public static final String TAG_NEW_MESSAGE="com.teldelor.chat.message.new";
    /**
     * Reads by column name, so every named column must be in the query. The name join gives "Ann
     * Lee" for first "Ann" and last "Lee", "Lee" for a null first name, and the first name or ""
     * when the last name is null or empty.
     */
    public Message(Cursor cursor){
        super(cursor.getLong(cursor.getColumnIndex("message_id")));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        body = cursor.getString(cursor.getColumnIndex("body"));
        timestamp = cursor.getLong(cursor.getColumnIndex("time"));
        sender_id = cursor.getLong(cursor.getColumnIndex("sender_id"));
        receiver_id = cursor.getLong(cursor.getColumnIndex("receiver_id"));
        setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) > 0);
        correspondentId = cursor.getLong(cursor.getColumnIndex("visitor_id"));
        String first = cursor.getString(cursor.getColumnIndex("first_name"));
        String last = cursor.getString(cursor.getColumnIndex("last_name"));
        if(first==null)
            first="";
        correspondentName=first;
        if(last!=null&&!last.isEmpty()){
            if(!correspondentName.isEmpty())
                last=correspondentName+" "+last;
            correspondentName=last;
        }
        exhibitorName = cursor.getString(cursor.getColumnIndex("company"));
        incoming=cursor.getInt(cursor.getColumnIndex("message_income"))>0;
        readed=cursor.getInt(cursor.getColumnIndex("readed"))>0;
    }

	//with offset for join
	public Message(Cursor cursor, int offset){
		// Reads 11 consecutive columns from offset: id, subject, body, time, favourite,
		// correspondent id, first name, last name, company, income flag and read flag. sender_id
		// and receiver_id are not read and stay 0.
		super(cursor.getLong(offset + 0));
		subject = cursor.getString(offset + 1);
		body = cursor.getString(offset + 2);
		timestamp = cursor.getLong(offset + 3);
		setFavorite(cursor.getInt(offset + 4) > 0);
		correspondentId = cursor.getLong(offset + 5);
		String first = cursor.getString(offset + 6);
		String last = cursor.getString(offset + 7);
		if(first==null)
        {
            first="";
        }
        correspondentName=first;
		if(last!=null&&!last.isEmpty()){
			if(!correspondentName.isEmpty())
				last=correspondentName+" "+last;
			correspondentName=last;
		}
		exhibitorName = cursor.getString(offset + 8);
		incoming=cursor.getInt(offset + 9)>0;
		readed=cursor.getInt(offset + 10)>0;
	}

	/**
	 * The message counts as incoming when its receiver is me_id; the correspondent is then the
	 * sender, otherwise the receiver. Only the visitor's first name becomes the display name.
	 */
	public Message(Cursor cursor, long me_id){
		super(cursor.getLong(cursor.getColumnIndex("message_id")));
		incoming = cursor.getInt(cursor.getColumnIndex("receiver_id")) == me_id;
		correspondentName = cursor.getString(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "first_name")));
		correspondentId = incoming ? cursor.getLong(cursor.getColumnIndex("sender_id")) : cursor.getLong(cursor.getColumnIndex("receiver_id"));
		subject = cursor.getString(cursor.getColumnIndex("subject"));
		body = cursor.getString(cursor.getColumnIndex("body"));
		timestamp = cursor.getLong(cursor.getColumnIndex("time"));
		exhibitorId = cursor.getInt(cursor.getColumnIndex(Constants.tableColumnCustomName("visitor", "exhibitor_id")));
		setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) > 0);
		readed=cursor.getInt(cursor.getColumnIndex("readed"))>0;
	}

	/**
	 * Returns null for an empty reply, a reply without "message", or malformed JSON, which is
	 * logged. A parsed message is marked outgoing.
	 */
	public static Message fromJson(String json){
		Message m = null;
		try {
			MessageWrapper wrapper = new Gson().fromJson(json, MessageWrapper.class);
			if (wrapper == null || wrapper.message == null) return null;
			m = wrapper.message;
			m.setFavorite(m.is_favorite > 0);
			//from is mine
			m.incoming=false;
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "fromJson: ", e);
		}
		return m;
	}

	@Override
	public String toString() {
		return "{" +
				"'id':" + id +
				", 'sender_or_receiver_id':" + correspondentId +
				", 'subject':'" + subject + '\'' +
				", 'date':" + timestamp +
				", 'isFavorite':" + isFavorite() +
				'}';
	}

    /**
     * Saves only the database columns through createMessage; view fields such as names, exhibitor
     * and incoming are not written.
     */
    public void updateDB() {
        ContentValues cv = new ContentValues();
        cv.put("message_id", id);
        cv.put("receiver_id", receiver_id);
        cv.put("sender_id", sender_id);
        cv.put("body", body);
        cv.put("subject", subject);
        cv.put("time", timestamp);
        cv.put("favorite", isFavorite());
		cv.put("readed", readed ? 1:0);
		AppDelegate.getInstance().dbHelper.createMessage(cv);
	}


	/**
	 * Does nothing when the value is unchanged, so repeated calls send no extra requests. Only a
	 * change to read calls the server, but both directions save the row.
	 */
	public void setReaded(boolean readed) {
		if(readed==this.readed)return;
    	this.readed = readed;
		if(this.readed){
			Map<String,String> params=AppDelegate.getInstance().defaultUserRequestParams();
			params.put("message_id",Long.toString(id));
			params.put("is_read", "true");
			ApiCommunicator.sharedInstance().receiveGet("profileappnew",params,TAG_READED_UPDATE,this);
		}
		updateDB();
	}

	/**
	 * Sends subject as the title and the body URL-encoded as UTF-8. Every Java platform must
	 * support that charset, so the catch branch, which logs and sends nothing, is not expected to
	 * run.
	 */
	public void sendToServer(ApiCommunicator.ApiCommunicatorReceiver receiver) {
		Map<String, String> profileParams = AppDelegate.getInstance().defaultUserRequestParams();
		profileParams.put("to", Long.toString(correspondentId));
		profileParams.put("title", subject);
		try {
			profileParams.put("message", URLEncoder.encode(body, "UTF-8"));
			String tag = TAG_NEW_MESSAGE + id;
			ApiCommunicator.sharedInstance().receivePost(REQUEST_SEND_MESSAGE, "", null, profileParams, tag, receiver);
		} catch (UnsupportedEncodingException e) {
			Crashlytics.logException(e);
			Log.e(TAG, "error:", e);
		}
	}

    /**
     * Copies the server's fields, including its id, into this object. Correspondent, exhibitor,
     * names and read state are kept. An empty or malformed reply leaves the object unchanged.
     */
    public void updateFromJson(String result) {
        try {
            MessageWrapper messageReturn = new Gson().fromJson(result, MessageWrapper.class);
            if (messageReturn == null || messageReturn.message == null) return;
            Message receivedMessage = messageReturn.message;
			receivedMessage.incoming=false;
            id = receivedMessage.id;
            subject = receivedMessage.subject;
            body = receivedMessage.body;
            timestamp = receivedMessage.timestamp;
            receiver_id = receivedMessage.receiver_id;
            sender_id = receivedMessage.sender_id;
            setFavorite(receivedMessage.is_favorite > 0);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "fromJson: ", e);
        }
    }

    /**
     * The local row is removed right after the request is issued, without waiting for the server's
     * reply.
     */
    public void delete() {
        Map<String, String> params = AppDelegate.getInstance().defaultUserRequestParams();
        params.put("delete_message", "true");
        params.put("message_id", String.valueOf(id));
        ApiCommunicator.sharedInstance().receiveGet("profileappnew", params, TAG_DELETE_MESSAGE, this);

        List<Long> idToDelete = new ArrayList<>();
        idToDelete.add(id);
        AppDelegate.getInstance().dbHelper.deleteMessages(idToDelete);
    }


	//Parcelable
	public Message(Parcel in) {
		// Superclass fields come first, matching super.writeToParcel at the start of
		// writeToParcel.
		super(in);
		receiver_id = in.readLong();
		sender_id = in.readLong();
		timestamp = in.readLong();
		subject = in.readString();
		body = in.readString();
		exhibitorId = in.readLong();
		incoming = in.readByte() != 0;
		exhibitorName = in.readString();
		readed = in.readByte() != 0;
		correspondentName = in.readString();
		correspondentId = in.readLong();
		isCorrespondentAdmin = in.readByte() != 0;
	}

	/**
	 * The read order of the Parcel constructor must match this.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(receiver_id);
		dest.writeLong(sender_id);
		dest.writeLong(timestamp);
		dest.writeString(subject);
		dest.writeString(body);
		dest.writeLong(exhibitorId);
		dest.writeByte((byte) (incoming ? 1 : 0));
		dest.writeString(exhibitorName);
		dest.writeByte((byte) (readed ? 1 : 0));
		dest.writeString(correspondentName);
		dest.writeLong(correspondentId);
		dest.writeByte((byte) (isCorrespondentAdmin ? 1 : 0));
	}

	/**
	 * Android calls this to rebuild Message objects, or arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

}
