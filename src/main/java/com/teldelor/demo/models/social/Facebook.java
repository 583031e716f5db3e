/*
 * Fetches posts from the Graph API for each configured search string and hands them to the
 * listener as SocialPost objects. request issues one GraphRequest per search to /<search>/posts
 * and blocks on each in turn, so the calling thread waits for every search. The listener is called
 * once per search, with an ApiError on failure or with the parsed posts otherwise. Post conversion
 * and filtering happen in SocialPost.FromFacebook.
 */
package com.teldelor.demo.models.social;

import android.os.Bundle;
import android.util.Log;

import com.teldelor.demo.tools.ApiError;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends SocialSearch {

    private static final String TAG = "Facebook";

    /**
     * Sent as the access_token query parameter on every request, alongside the SDK token taken in
     * the constructor.
     */
    private static final String ACCESS_TOKEN = "YOUR_FACEBOOK_APP_ID|YOUR_FACEBOOK_APP_SECRET";

    private static final String PARAM_KEY = "key";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_ACCESS_TOKEN = "access_token";
    private static final String PARAM_FIELDS = "fields";
    /**
     * The Graph fields requested for each post. FromFacebook reads type, created_time, id, name,
     * message, full_picture and picture from them.
     */
    private static final String FIELDS_PAGE = "id,message,link,name,description,type,created_time,from,object_id,picture,full_picture";

    private AccessToken accessToken;

    public Facebook(JSONObject json) {
        super(json, "facebook");
        // The token is read once at construction and may be null when no user is logged in. The
        // explicit access_token parameter is set either way.
        accessToken = AccessToken.getCurrentAccessToken();
    }

    @Override
    public void request() {

        for (String searchString: searches) {

            String path = "/" + searchString + "/posts";

            GraphRequest request = new GraphRequest(accessToken, path, null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    // An API error leads to one callback with null posts and the error's code and
                    // message.
                    if (error != null) {
                        if (listener != null)
                            listener.callBack(null, new ApiError(error.getErrorCode(), error.getErrorMessage()));
                    } else {
                        JSONObject object = response.getJSONObject();
                        List<SocialPost> posts = new ArrayList<SocialPost>();
                        ApiError jsonError = null;
                        try {
                            // getJSONArray throws when "data" is missing, and control then passes
                            // to the catch below.
                            JSONArray data_array = object.getJSONArray("data");
                            for (int i = 0; i < data_array.length(); i++) {
                                JSONObject postData = data_array.getJSONObject(i);
                                SocialPost post = SocialPost.FromFacebook(postData);
                                // FromFacebook returns null for status posts, and those posts are
                                // dropped.
                                if (post != null)
                                    posts.add(post);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "GraphRequest.Callback.onCompleted", e);
                            // Posts gathered before the failure are still delivered, together with
                            // this error code.
                            jsonError = new ApiError(-1003, e.getMessage());
                        }
                        // A response whose "data" array is empty gives an empty list and a null
                        // error.
                        if (listener != null)
                            listener.callBack(posts, jsonError);
                    }
                    Log.d(TAG, "finish request, thread: " + Thread.currentThread());
                }
            });

            // The parameters are read, extended and written back, which keeps any the SDK already
            // set.
            Bundle params = request.getParameters();
            params.putString(PARAM_KEY, "value");
            // Asks for at most 50 posts per search.
            params.putInt(PARAM_LIMIT, 50);
            params.putString(PARAM_ACCESS_TOKEN, ACCESS_TOKEN);
            params.putString(PARAM_FIELDS, FIELDS_PAGE);
            request.setParameters(params);

            Log.d(TAG, "start, thread: " + Thread.currentThread());
            // Blocks until the response and its callback have finished, so the searches run one
            // after another.
            request.executeAndWait();
            Log.d(TAG, "wait, thread: " + Thread.currentThread());
        }

    }
}
