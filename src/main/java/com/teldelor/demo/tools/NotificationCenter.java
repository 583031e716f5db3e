/*
 * Delivers named events in two ways: as broadcasts limited to this package, through the static
 * send and register methods, and to in-process observers kept in a map from tag to a set of
 * observers. Adding, removing and notifying are all posted to one Handler, so they run in the
 * order posted, on the thread whose Looper the handler was built with. The singleton is created on
 * the first getInstance call, and that call decides the handler's thread.
 */
package com.teldelor.demo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.interfaces.NotificationObserver;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NotificationCenter {
	private static NotificationCenter instance;
	private Handler handler;
	/**
	 * Inside this class, only the posted tasks change it; a tag's entry is removed once its set
	 * becomes empty.
	 */
	public Map<String, Set<NotificationObserver> > observersMap;
	private static final String TAG = "NotificationCenter";

	public static final String TAG_DB_CREATED = "db_created";
	public static final String TAG_EXHIBITOR_FOCUS = "focus on exhibitor";
	public static final String TAG_DB_UPDATED = "db_updated";
	public static final String TAG_UNAUTHORIZED = "unauthorized";
	public static final String TAG_NOTIFICATION_COLORS_PRE_UPDATED = "colors_pre_updated";
	public static final String TAG_NOTIFICATION_COLORS_UPDATED = "colors_updated";
	public static final String TAG_VISITORS_UPDATED = "visitors_updated";
	public static final String TAG_USERS_DATA_UPDATED = "users_data_updated";

	public synchronized static NotificationCenter getInstance(){
		if( instance == null ) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public static void sendLocalNotification(String tag) {
		sendLocalNotification(AppDelegate.getInstance().getContext(), tag);
	}

	public static void sendLocalNotification(Context context, String tag){
		Log.d(TAG,"send notification from: " + context + ", tag: " + tag);
		// The action is the fixed prefix plus the tag, so sender and receiver must use the same
		// tag string; setPackage keeps delivery inside this app.
		Intent intent = new Intent("com.teldelor.mash_office." + tag);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void registerReceiver(@NonNull Context context, BroadcastReceiver receiver, String tag) {
		Log.d(TAG,"registerReceiver - context: " + context +", receiver: " +receiver+ ", tag: " + tag);
		// Matches only the action that sendLocalNotification builds for the same tag; the caller
		// must later unregister the receiver with the same context.
		IntentFilter intentFilter = new IntentFilter("com.teldelor.mash_office." + tag);
		context.registerReceiver(receiver,intentFilter);
	}

	private NotificationCenter (){
		observersMap = new TreeMap<>();
		// new Handler() binds to the calling thread's Looper, so the first getInstance call must
		// run on a thread that has one.
		this.handler = new Handler();
	}

	public void addObserver(String tag, NotificationObserver observer) {
		// The add is posted, not applied at once: a notify posted after it still reaches the
		// observer, but code reading observersMap in between will not see it yet.
		handler.post(new AddObserverTask(tag, observer));
	}

	public void removeObserver(String tag, NotificationObserver observer) {
		handler.post(new RemoveObserverTask(tag, observer));
	}

	public void notify(String tag) {
		handler.post(new NotifyTask(tag));
	}

	private class NotifyTask implements Runnable {
		String tag;

		private NotifyTask(String tag) {
			this.tag = tag;
		}

		@Override
		public void run() {
			// Observers are called in HashSet order, which is unspecified. An add or remove made
			// during the loop is posted, so it runs after the loop and does not change the set
			// mid-iteration.
			Set<NotificationObserver> set = observersMap.get(tag);
			Log.d(TAG, String.valueOf(set));
			if ((set != null) && (!set.isEmpty())) {
				Log.d(TAG, "Notify :" + Thread.currentThread().toString());
				for (NotificationObserver observer : set) {
					observer.receiveNotification(tag);
				}
			}
		}
	}

	private class RemoveObserverTask implements Runnable {
		String tag;
		NotificationObserver observer;

		public RemoveObserverTask(String tag, NotificationObserver observer) {
			this.observer = observer;
			this.tag = tag;
		}

		@Override
		public void run() {
			Set<NotificationObserver> set = observersMap.get(tag);
			if (set != null) {
				// A null observer makes toString throw; the exception goes to Crashlytics and the
				// set is left unchanged.
				try {
					Log.d(TAG, "Remove observer: tag='" + tag + "'" +
							", observer=" + observer.toString() + ", " +
							Thread.currentThread().toString());
					set.remove(observer);
					if( set.isEmpty() ){
						observersMap.remove(tag);
					}
				} catch ( NullPointerException e){
					Crashlytics.logException(e);
				}
			}
		}
	}

	private class AddObserverTask implements Runnable {
		String tag;
		NotificationObserver observer;

		public AddObserverTask(String tag, NotificationObserver observer) {
			this.observer = observer;
			this.tag = tag;
		}

		@Override
		public void run() {
			Set<NotificationObserver> set = observersMap.get(tag);
			Log.d(TAG, "Add :" + Thread.currentThread().toString());
			// Adding the same observer twice leaves one entry, since the set uses equals and
			// hashCode.
			if (set == null) {
				set = new HashSet<>();
				observersMap.put(tag, set);
			}
			set.add(observer);
		}
	}

}
