/*
 * For each configured username, fetches the channel's uploads playlist id and then, on the
 * executor, up to 50 items from that playlist, which become SocialPost objects. The two HTTP calls
 * go through ApiCommunicator.getRequest with response callbacks. Each username is handled on its
 * own, so one request() can call the listener several times: once with the posts or error for each
 * resolved channel, and once with the error for each failed lookup.
 */
package com.teldelor.demo.models.social;

import android.text.TextUtils;
import android.util.Log;

import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.ApiError;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.TeldelorApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Youtube extends SocialSearch {

  public static final String TAG = "Youtube";

  /**
   * Placeholder token in the URL templates, swapped for a value with String.replace.
   */
  private static final String FORMAT = "%@";
  private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

  private static final String FORMAT_URL = "/youtube/v3/channels?part=contentDetails&forUsername=" + // channels.list
      FORMAT + "&key=" + API_KEY;

  private static final String FORMAT_PLAY_LIST = "/youtube/v3/playlistItems?part=snippet&playlistId=" + // playlistItems.list
      FORMAT + "&maxResults=50&key=" + API_KEY;

  /**
   * Reads the keys youtube1 to youtube5 and skips any that are missing or empty. This constructor
   * uses the no-argument super constructor, so the values are not split on commas.
   */
  public Youtube(JSONObject json) {
    String url = optString(json, "youtube1");
    if (!TextUtils.isEmpty(url)) {
      searches.add(url);
    }
    url = optString(json, "youtube2");
    if (!TextUtils.isEmpty(url)) {
      searches.add(url);
    }
    url = optString(json, "youtube3");
    if (!TextUtils.isEmpty(url)) {
      searches.add(url);
    }
    url = optString(json, "youtube4");
    if (!TextUtils.isEmpty(url)) {
      searches.add(url);
    }
    url = optString(json, "youtube5");
    if (!TextUtils.isEmpty(url)) {
      searches.add(url);
    }
  }

  @Override
  public void request() {
    // The loop starts every lookup without waiting for any response.
    for (String usernames : searches) {
      this.getPlayListId(
          usernames,
          new YoutubeListener() {
            @Override
            public void callBack(final String result, ApiError error) {
              if (result != null) {
                try {
                  // Video fetching is queued on the same single-thread executor; after
                  // cancelRequest the executor rejects it.
                  executor.execute(
                      new Runnable() {
                        public void run() {
                          requestVideos(result);
                        }
                      }
                  );
                } catch (RejectedExecutionException e) {
                  // The executor no longer accepts work once the request has been cancelled.
                  Log.d(TAG, "playlist fetch not queued", e);
                }
              }
              else if (listener != null) {

                listener.callBack(null, error);
              }
            }
          }
      );
    }
  }

  // resolves the channel's uploads playlist id
  private void getPlayListId(String userName, final YoutubeListener listener) {
    // For the username "foo", the URL is the YOUTUBE_URL property followed by
    // "/youtube/v3/channels?part=contentDetails&forUsername=foo&key=" and the key.
    String url = ((TeldelorApplication) AppDelegate.getInstance().getContext()).getProperty("YOUTUBE_URL")
        + FORMAT_URL.replace(FORMAT, userName);

    ApiCommunicator.getRequest(
        url,
        new ApiCommunicator.ResponseListener() {
          @Override
          public void onResponse(String body, ApiError error) {
            String playlistId = null;
            if (error == null) {
              try {
                JSONObject json = new JSONObject(body);
                JSONArray array = json.getJSONArray("items");
                // An empty items array means no channel matched, and the playlist id stays null
                // without an error.
                if (array.length() > 0) {
                  JSONObject snippetDict = (JSONObject) array.get(0);
                  playlistId = snippetDict.getJSONObject("contentDetails")
                      .getJSONObject("relatedPlaylists")
                      .getString("uploads");
                }
              } catch (JSONException e) {
                Log.e(TAG, "", e);
                // A JSON parse failure is turned into an ApiError with code -1001.
                error = new ApiError(-1001, e.getLocalizedMessage());
              }
            }

            // Called exactly once per response, with either an id or null.
            listener.callBack(playlistId, error);
          }
        }
    );
  }

  private void requestVideos(String playlistId) {
    String url = ((TeldelorApplication) AppDelegate.getInstance().getContext()).getProperty("YOUTUBE_URL")
        + FORMAT_PLAY_LIST.replace(FORMAT, playlistId);

    ApiCommunicator.getRequest(
        url,
        new ApiCommunicator.ResponseListener() {
          @Override
          public void onResponse(String body, ApiError error) {
            List<SocialPost> posts = null;
            if (error == null) {
              try {
                // The list is created before parsing, so if a later item fails to parse, the posts
                // parsed so far are reported along with the error.
                posts = new ArrayList<>();
                JSONObject json = new JSONObject(body);
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                  JSONObject dict = items.getJSONObject(i);
                  SocialPost p = SocialPost.FromYoutube(dict);
                  posts.add(p);
                }

                Log.d(TAG, "youtube list: " + posts);
              } catch (JSONException e) {
                Log.e(TAG, "", e);
                error = new ApiError(-1001, e.getLocalizedMessage());

              }
            }
            // This is the SocialSearch listener field; it is null after a cancel.
            if (listener != null) {
              listener.callBack(posts, error);
            }
          }
        }
    );
  }

  /**
   * Callback for the playlist id lookup, invoked with either an id or null.
   */
  interface YoutubeListener {
    void callBack(String id, ApiError error);
  }
}
