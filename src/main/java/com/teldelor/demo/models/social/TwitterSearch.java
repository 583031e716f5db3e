/*
 * Searches Twitter for posts matching any of the configured terms, using application-only OAuth2.
 * The first request fetches a bearer token and builds a client, and later requests on the same
 * instance reuse that client. The tweets are converted to SocialPost objects and passed to the
 * listener together with any error.
 */
package com.teldelor.demo.models.social;

import android.text.TextUtils;

import com.teldelor.demo.tools.ApiError;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.TeldelorApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSearch extends SocialSearch {

  public static final String TAG = "TwitterSearch";

  private static final String ENDPOINT = "https://api.twitter.com/1.1/search/tweets.json?";
  /**
   * Maximum number of tweets asked for in one query.
   */
  private static final Integer COUNT = 50;

  private Twitter twitter;

  public TwitterSearch(JSONObject json) {
    super(json, "twitter");
  }

  @Override
  public void request() {
    ApiError error = null;
    List<SocialPost> posts = null;

    // The terms ["a", "b"] become "a OR b", so a tweet matching any one term is returned.
    String q = TextUtils.join(" OR ", searches);

    // The token is fetched only once; if that fails, twitter stays null and the next request tries
    // again.
    if (twitter == null) {
      String twitterUrl = ((TeldelorApplication) AppDelegate.getInstance().getContext()).getProperty("TWITTER_URL");
      ConfigurationBuilder cb = new ConfigurationBuilder();
      cb.setApplicationOnlyAuthEnabled(true);
      cb.setOAuthConsumerKey(TeldelorApplication.TWITTER_KEY);
      cb.setOAuthConsumerSecret(TeldelorApplication.TWITTER_SECRET);
      cb.setOAuth2TokenURL(twitterUrl + "/oauth2/token");

      try {
        // This first client only obtains the token, which the second configuration then uses for
        // searching.
        OAuth2Token token = new TwitterFactory(cb.build()).getInstance().getOAuth2Token();

        ConfigurationBuilder cb2 = new ConfigurationBuilder();
        cb2.setApplicationOnlyAuthEnabled(true);
        cb2.setOAuthConsumerKey(TeldelorApplication.TWITTER_KEY);
        cb2.setOAuthConsumerSecret(TeldelorApplication.TWITTER_SECRET);
        cb2.setOAuth2TokenType(token.getTokenType());
        cb2.setOAuth2AccessToken(token.getAccessToken());
        cb2.setRestBaseURL(twitterUrl + "/1.1/");

        twitter = new TwitterFactory(cb2.build()).getInstance();
      }
      catch (TwitterException e) {
        e.printStackTrace();
        error = new ApiError(e.getErrorCode(), e.getLocalizedMessage());
      }
    }

    // When the token step failed, the search is skipped, posts stays null and the token error is
    // reported.
    if (twitter != null) {
      try {
        Query query = new Query(q);
        query.setCount(COUNT);
        QueryResult result = twitter.search(query);
        List<Status> statuses = result.getTweets();

        // An empty list, not null, is reported when the search returns no statuses.
        posts = new ArrayList<>();
        if (statuses != null)
          for (Status st : statuses) {
            SocialPost p = SocialPost.FromTwitter(st);
            posts.add(p);
          }

      } catch (TwitterException e) {
        e.printStackTrace();
        error = new ApiError(e.getErrorCode(), e.getLocalizedMessage());
      }
    }

    // The listener is null after cancelRequest, and in that case the result is discarded.
    if (listener != null) {
      listener.callBack(posts, error);
    }
  }
}
