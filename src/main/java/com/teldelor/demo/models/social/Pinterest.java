/*
 * Loads a Pinterest RSS feed for each search string and turns its items into SocialPost objects.
 * request builds each URL from the PINTEREST_URL property and fetches it through ApiCommunicator.
 * It then unescapes the HTML embedded in the feed so that image tags become real elements.
 * parseXml walks the result with a pull parser and collects each item's fields into a map, which
 * FromPinterest converts. Each successful response produces one listener callback, and failures
 * are only logged.
 */
package com.teldelor.demo.models.social;

import android.util.Log;

import com.teldelor.demo.tools.ApiCommunicator;
import com.teldelor.demo.tools.ApiError;
import com.teldelor.demo.tools.AppDelegate;
import com.teldelor.demo.tools.TeldelorApplication;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Pinterest extends SocialSearch {

    public static final String TAG = "Pinterest";

    private static final String TAG_ITEM 		= "item";
    public static final String TAG_TITLE 		= "title";
    public static final String TAG_LINK 		= "link";
    public static final String TAG_DATE 		= "pubDate";
    public static final String TAG_GUID 		= "guid";
    public static final String TAG_IMG 			= "img";
    public static final String TAG_DESCRIPTION 	= "description";

    private static final String FORMAT = "%@";
    /**
     * Filled by plain text replacement of "%@", not String.format, after the PINTEREST_URL setting.
     * Search "abc" gives a URL ending in /abc/feed.rss.
     */
    private static final String FORMAT_URL = "/%@/feed.rss";

    /**
     * Replaced by a new list at each parseXml call, so it holds only the posts of the latest feed
     * parsed.
     */
    public List<SocialPost> posts;

    public Pinterest(JSONObject json) {
        super(json, "pinterest");
    }

    @Override
    public void request() {

        for (String searchString: searches) {

            // The base URL comes from the application object's properties, so the context must be
            // a TeldelorApplication or the cast fails.
            String urlString = ((TeldelorApplication) AppDelegate.getInstance().getContext()).getProperty("PINTEREST_URL")
                    + FORMAT_URL.replace(FORMAT, searchString);

            ApiCommunicator.getRequest(urlString, new ApiCommunicator.ResponseListener() {

                @Override
                public void onResponse(String response, ApiError error) {
                    // Only a successful response is parsed.
                    if (error == null) {
                        // The long sequence must be replaced first, because after the generic &gt;
                        // and &lt; passes it no longer matches. It turns the escaped close of an
                        // image tag into "/></a></p><p>", so the tag becomes self-closing and the
                        // markup can be parsed.
                        String body = response
                                .replace("&gt;&lt;/a&gt;&lt;/p&gt;&lt;p&gt;", "/></a></p><p>")
                                .replace("&gt;", ">")
                                .replace("&lt;", "<");
                        // No callback follows an error, so the listener hears nothing for a search
                        // whose request failed.
                        if (listener != null)
                            listener.callBack(parseXml(body), null);
                    } else {
                        Log.e(TAG, error.toString());
                    }
                }
            });
        }
    }

    private List<SocialPost> parseXml(final String string) {
        Log.d(TAG, string);

        posts = new ArrayList<SocialPost>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed element still
            // matches by its bare name.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(string));
            int eventType = xpp.getEventType();

            // dictionary is non-null only between an item's start and end tags, so channel-level
            // title or link elements are ignored.
            Map<String,String> dictionary = null;
            // tagName collects the text content seen since the last start or end tag.
            String tagName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        tagName = "";
                        if (TAG_ITEM.equals(xpp.getName())) {
                            dictionary = new HashMap<String, String>();
                        } else if (dictionary != null) {
                            if (TAG_IMG.equals(xpp.getName())) {
                                // Only the src attribute of an img inside an item is kept, and a
                                // later img in the same item overwrites it.
                                dictionary.put(TAG_IMG, xpp.getAttributeValue(null, "src"));
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Text can arrive in several events, so the pieces are appended, and "a"
                        // then "b" gives "ab".
                        tagName = tagName + xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (TAG_ITEM.equals(xpp.getName())){
                            SocialPost post = SocialPost.FromPinterest(dictionary);
                            posts.add(post);
                            // Clearing the map stops tags that follow the item from being
                            // recorded.
                            dictionary = null;
                        } else if (dictionary != null) {
                            if (TAG_TITLE.equals(xpp.getName())) {
                                // Text is stored under the tag's own name, which matches the
                                // Pinterest.TAG_* keys that FromPinterest reads.
                                dictionary.put(TAG_TITLE, tagName);
                            } else if (TAG_LINK.equals(xpp.getName())) {
                                dictionary.put(TAG_LINK, tagName);
                            } else if (TAG_DATE.equals(xpp.getName())) {
                                dictionary.put(TAG_DATE, tagName);
                            } else if (TAG_GUID.equals(xpp.getName())) {
                                dictionary.put(TAG_GUID, tagName);
                            } else if (TAG_DESCRIPTION.equals(xpp.getName())) {
                                dictionary.put(TAG_DESCRIPTION, tagName);
                            }
                        }
                        // Resetting here means the next element's text starts empty.
                        tagName = "";
                        break;

                    default:
                        break;
                }

                eventType = xpp.next();

            }  //while

        } catch (XmlPullParserException e) {
            // On a parse or read error, the posts collected so far are still returned.
            e.printStackTrace();
            Log.e(TAG, "",  e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "", e);
        }

        return posts;
    }

}
