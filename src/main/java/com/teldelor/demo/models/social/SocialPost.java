/*
 * Common post model for Twitter, Facebook, Pinterest and YouTube. Each From* factory maps one
 * source's data into the type, id, time, title, text, image and link, and falls back to the
 * current time when a date cannot be parsed. compareTo orders posts newest first. equals and
 * hashCode are based on postId and type.
 */
package com.teldelor.demo.models.social;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;

public class SocialPost implements Comparable<SocialPost> {

	public enum SocialPostType {
		Twitter,
		Facebook,
		Pinterest,
		Youtube;
	};

	private static final String TAG = "SocialPost";

	/**
	 * The Z pattern letter parses a numeric zone offset such as +0000 at the end of the timestamp.
	 */
	private static final String FACEBOOK_DATA_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Matches RFC 822 style dates: weekday, day, month name, year, time and numeric offset.
	 */
	private static final String PINTEREST_DATA_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	/**
	 * The trailing Z is a literal; the formatter reads the time as UTC.
	 */
	private static final String YOUTUBE_DATA_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'";

	private static final String FACEBOOK_URL = "https://www.facebook.com/";
	private static final String YOUTUBE_LINK = "https://www.youtube.com/watch?v=";

	private static final DateTimeFormatter YoutubeDateFormatter = DateTimeFormat.forPattern(YOUTUBE_DATA_FORMAT).withZoneUTC();
	/**
	 * Unlike the YouTube formatter, these two take the zone from the offset in the text.
	 */
	private static final DateTimeFormatter PinterestDateFormatter = DateTimeFormat.forPattern(PINTEREST_DATA_FORMAT);
	private static final DateTimeFormatter FacebookDateFormatter = DateTimeFormat.forPattern(FACEBOOK_DATA_FORMAT);

	public SocialPostType type;
	public String title;
	public DateTime time;
	public String text;
	public String imageUrl;
	public String link;
	public String postId;
	
	public SocialPost(SocialPostType type, String postId, DateTime time, String title) {
		super();
		this.type = type;
		this.postId = postId;
		this.time = time;
		this.title = title;
	}

	public int compareTo(SocialPost another) {
		// The arguments are reversed, so later times sort first. A null time on either side
		// throws.
		return another.time.compareTo(time);
	}
	
	public static SocialPost FromTwitter(Status tweet) {
		Log.d(TAG, "Status: " + tweet);
		// The author's display name becomes the title, and the status id serves as both the postId
		// and the last part of the link.
		SocialPost post = new SocialPost(SocialPostType.Twitter, Long.toString(tweet.getId()), new DateTime(tweet.getCreatedAt()), tweet.getUser().getName());
		post.text = tweet.getText();
		post.link = "https://twitter.com/" + tweet.getUser().getScreenName() + "/status/" + tweet.getId();
		post.imageUrl = tweet.getUser().getProfileImageURL();
		return post;
	}
	
	public static SocialPost FromFacebook(JSONObject json) throws JSONException {
		SocialPost post = null;

		// Status-type posts yield null, and the caller skips them.
		if ("status".equals(json.optString("type")))
			return post;

		// created_time is required: getString throws JSONException when it is missing, whereas the
		// opt* lookups below default to an empty string.
		String timeName = json.getString("created_time");
		DateTime time = DateTime.now();
		// An unparsable date keeps the current time instead of failing the whole post.
		try {
			time = FacebookDateFormatter.parseDateTime(timeName);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		post = new SocialPost(SocialPostType.Facebook, json.optString("id"), time, json.optString("name"));
		
		// Prefers full_picture and falls back to picture when that is absent or empty.
		String imageUrl = json.optString("full_picture");
		if (TextUtils.isEmpty(imageUrl))
			imageUrl = json.optString("picture");
		post.imageUrl = imageUrl;
		
		post.text = json.optString("message");
		// The link is the Facebook site URL followed by the post id.
		post.link = FACEBOOK_URL + json.optString("id");
	
		return post;
	}

	public static SocialPost FromPinterest(Map<String, String> dictionary) {
		// A missing key leaves its field null, and a date that fails to parse falls back to now.
		String timeName = dictionary.get(Pinterest.TAG_DATE);
		DateTime time = DateTime.now();
		try {
			time = PinterestDateFormatter.parseDateTime(timeName);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		SocialPost post = new SocialPost(SocialPostType.Pinterest, dictionary.get(Pinterest.TAG_GUID), time, dictionary.get(Pinterest.TAG_TITLE));
		post.imageUrl = dictionary.get(Pinterest.TAG_IMG);
		post.text = dictionary.get(Pinterest.TAG_DESCRIPTION);
		post.link = dictionary.get(Pinterest.TAG_LINK);
	
		return post;
	}

	public static SocialPost FromYoutube(JSONObject obj) throws JSONException {
		// snippet and snippet.resourceId are required and throw JSONException when missing, while
		// the other fields default to empty strings.
		JSONObject snippet = obj.getJSONObject("snippet");
		String dateName = snippet.optString("publishedAt");
		DateTime time = DateTime.now();
		try {
			time = YoutubeDateFormatter.parseDateTime(dateName);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		// The video id serves as both the postId and the end of the watch link, so id abc gives a
		// link ending in ?v=abc.
		String postId = snippet.getJSONObject("resourceId").optString("videoId");
		SocialPost post = new SocialPost(SocialPostType.Youtube, postId, time, snippet.optString("title"));
		
		// Only the default thumbnail is used, and with no thumbnails imageUrl stays null.
		JSONObject thumbs = snippet.optJSONObject("thumbnails");
		if (thumbs != null) {
			JSONObject thumb = thumbs.optJSONObject("default");
			if (thumb != null) {
				String imageUrl = thumb.optString("url");
				post.imageUrl = imageUrl;
			}
		}
		post.text = snippet.optString("description");
		post.link = YOUTUBE_LINK + postId;

		return post;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Prints as "type, title, time" wrapped in quotes, for logging.
		builder.append("\"").append(type).append(", ").append(title).append(", ").append(time).append("\"");		
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard hash with multiplier 31 over postId, taken as 0 when null, and type.
		result = prime * result + ((postId == null) ? 0 : postId.hashCode());
		result = prime * result + type.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SocialPost other = (SocialPost) obj;
		// Posts are equal when their postIds and types both match, and a null postId matches
		// another null postId.
		if (postId == null) {
			if (other.postId != null)
				return false;
		} else if (!postId.equals(other.postId))
			return false;
		else if (type != other.type)
			return false;
		return true;
	}
	
}
