/*
 * Describes one exhibition and its venue and server URLs, built from a JSON object or explicit
 * values and carried between components as a Parcelable. The display location is derived once, in
 * the main constructor, from city and country. An empty analytics database name is replaced by a
 * fixed default.
 */
package com.teldelor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class Exhibition implements Parcelable {

    /**
     * Sets location to "city, country", for example "Berlin" and "Germany" give "Berlin, Germany".
     * An empty or null analyticDB becomes "bto_office".
     */
    public Exhibition(long id, String title, String country, String city, String address, String venue, String apiUrl, String webUrl, long start, long end, int ts, int place, String analyticDB) {
        this.id = id;
        this.title = title;
        this.country = country;
        this.city = city;
        this.address = address;
        this.venue = venue;
        this.apiUrl = apiUrl;
        this.webUrl = webUrl;
        this.end = end;
        this.start = start;
        this.ts = ts;
        this.location = city + ", " + country;
        this.place = place;
        this.analyticDB = TextUtils.isEmpty(analyticDB) ? "bto_office" : analyticDB;
    }

    public long id;
    public String title;
    public String country;
    public String city;
    public String address;
    public String venue;
    public String apiUrl;
    public String webUrl;
    public long start;
    public long end;
    public String location;
    public int ts;
    public int place;
    /**
     * The initializer runs before each constructor body, and all three constructors assign this
     * field, so the default only shows through the fallback in the main constructor.
     */
    public String analyticDB = "bto_office";

    /**
     * Reads fields in writeToParcel's order, not the main constructor's parameter order. Location
     * is read as stored rather than recomputed, and analyticDB is read without the empty-value
     * fallback.
     */
    protected Exhibition(Parcel in) {
        id = in.readLong();
        title = in.readString();
        apiUrl = in.readString();
        webUrl = in.readString();
        start = in.readLong();
        end = in.readLong();
        country = in.readString();
        city = in.readString();
        address = in.readString();
        venue = in.readString();
        ts = in.readInt();
        location = in.readString();
        place = in.readInt();
        analyticDB = in.readString();
    }

    /**
     * The JSON key names differ from the field names: backend feeds apiUrl, frontend feeds webUrl
     * and place_id feeds place. Missing keys give empty strings or 0 through the opt getters, so a
     * missing analytics_db arrives as "" and becomes "bto_office".
     */
    public Exhibition(JSONObject exhibitionObject) {
        this(
                exhibitionObject.optLong("id"),
                exhibitionObject.optString("title"),
                exhibitionObject.optString("country"),
                exhibitionObject.optString("city"),
                exhibitionObject.optString("address"),
                exhibitionObject.optString("venue"),
                exhibitionObject.optString("backend"),
                exhibitionObject.optString("frontend"),
                exhibitionObject.optLong("start"),
                exhibitionObject.optLong("end"),
                exhibitionObject.optInt("ts"),
                exhibitionObject.optInt("place_id"),
                exhibitionObject.optString("analytics_db")
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(apiUrl);
        dest.writeString(webUrl);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(venue);
        dest.writeInt(ts);
        dest.writeString(location);
        dest.writeInt(place);
        dest.writeString(analyticDB);
    }

    public static final Creator<Exhibition> CREATOR = new Creator<Exhibition>() {
        @Override
        public Exhibition createFromParcel(Parcel in) {
            return new Exhibition(in);
        }

        @Override
        public Exhibition[] newArray(int size) {
            return new Exhibition[size];
        }
    };
}
