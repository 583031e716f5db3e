/*
 * Static helpers that turn JSON text into lists with org.json: exhibitions from an object with an
 * "exhibitions" array, and coordinate pairs from an array of two-element arrays.
 */
package com.teldelor.demo.tools.json;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.teldelor.demo.models.Exhibition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWorker {
    private static final String TAG = "JsonWorker";

    /**
     * Null or empty input returns an empty list. Invalid JSON or a missing "exhibitions" array
     * throws to the caller. A bad single entry is only logged and skipped, so the other
     * exhibitions still load.
     */
    public static List<Exhibition> parseExhibitions(String exhibitions) throws JSONException {
        Log.d(TAG, "parseExhibitions: " + exhibitions);
        List<Exhibition> exhibitionList = new ArrayList<>();
        if (!TextUtils.isEmpty(exhibitions)) {
            JSONObject exhibitionObj = new JSONObject(exhibitions);
            JSONArray exhibitionsArray = exhibitionObj.getJSONArray("exhibitions");
            for (int i = 0; i < exhibitionsArray.length(); i++) {
                try {
                    JSONObject exhibition = exhibitionsArray.getJSONObject(i);
                    exhibitionList.add(new Exhibition(exhibition));
                } catch (JSONException e) {
                    Log.d(TAG, "index: " + i, e);
                }
            }
        }
        return exhibitionList;
    }

    /**
     * A null array gives an empty list. Any element that cannot be read as a long throws and ends
     * the whole parse.
     */
    private static ArrayList<Long> parseLongList(JSONArray array) throws JSONException {
        ArrayList<Long> ids = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        }
        return ids;
    }

    /**
     * Input [["1.5","2"],["3","4"]] gives pairs ("1.5","2") and ("3","4"); getString also turns
     * numbers into text. On any JSONException the error goes to Crashlytics and the pairs parsed
     * so far are returned.
     */
    public static ArrayList<Pair<String, String>> parseCoords(String coords) {
        ArrayList<Pair<String, String>> out = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(coords);
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                JSONArray jsonCoord = jsonArray.getJSONArray(i);
                out.add(new Pair<String, String>(jsonCoord.getString(0), jsonCoord.getString(1)));
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        return out;
    }
}
