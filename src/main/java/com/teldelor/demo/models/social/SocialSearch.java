/*
 * Base for social-network searches: a subclass fills the search set and implements request(), and
 * requestInThread stores the listener and then queues request() on this instance's single
 * background thread. cancelRequest clears the listener and shuts the executor down, so subclasses
 * that check listener for null stop reporting results after a cancel.
 */
package com.teldelor.demo.models.social;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class SocialSearch {

  private final static String TAG = "SocialSearch";

  /**
   * Keeps insertion order and drops duplicates, so the terms "a, b, a" become [a, b].
   */
  protected final Set<String> searches = new LinkedHashSet<>();
  /**
   * A single thread per instance, so queued tasks run one at a time in submission order.
   */
  protected final ExecutorService executor;

  protected SocialRequestListener listener;

  SocialSearch() {
    this.executor = Executors.newSingleThreadExecutor();
  }

  public SocialSearch(JSONObject json, String social_type) {
    this();

    // A comma-separated value such as "nasa, esa" is split and trimmed into "nasa" and "esa".
    String samePosition = optString(json, social_type);

    if (!TextUtils.isEmpty(samePosition)) {
      String[] posArray = samePosition.split(",");
      for (String pos : posArray) {
        searches.add(pos.trim());
      }
    }
  }

  public static String optString(JSONObject json, String s) {
    // Returns null both for a missing key and for a JSON null, instead of a default string.
    return !json.isNull(s) ? json.optString(s, null) : null;
  }

  public abstract void request ();

  public void requestInThread(@NonNull SocialRequestListener listener) {
    // Replaced on every call and read by the queued task, so the most recent listener receives the
    // result.
    this.listener = listener;

    executor.execute(
        new Runnable() {
          public void run() {
            request();
          }
        }
    );
  }

  public void cancelRequest() {
    boolean terminated = executor.isTerminated();
    // Clears the listener and calls shutdownNow repeatedly, logging on each pass, until the
    // executor reports that it has terminated.
    while (!terminated) {
      listener = null;
      executor.shutdownNow();
      terminated = executor.isTerminated();
      Log.i(TAG, "Stop threads: the threads are not terminated yet");
    }
  }
}
