/*
 * Holds badge layout settings: an ordered list of element keys and eight BadgeOptionField styles.
 * BadgeOptionDeserializer turns a JSON object into this class using a private Gson configured for
 * dashed field names and custom value adapters. The Parcel constructor and writeToParcel carry the
 * same nine values in the same order. equals and hashCode cover all nine fields.
 */
package com.teldelor.demo.models.badge;

import android.net.ParseException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Arrays;

public class BadgeOption implements Parcelable {
    /**
     * Element keys in order. The no-argument constructor fills it from ORDERS, and JSON supplies
     * it as one semicolon-separated string through StringSetDeserializer.
     */
    public ArrayString order;

    public BadgeOptionField gender;
    public BadgeOptionField fullname;
    public BadgeOptionField position;

    public BadgeOptionField companyname;
    public BadgeOptionField countryname;
    public BadgeOptionField city;

    public BadgeOptionField bc;
    public BadgeOptionField qr;

    /**
     * Read order must match writeToParcel exactly: the order list first, then gender through qr. A
     * style written as null comes back null.
     */
    public BadgeOption(Parcel in) {
        order = new ArrayString(in.createStringArrayList());
        gender = in.readParcelable(BadgeOptionField.class.getClassLoader());
        fullname = in.readParcelable(BadgeOptionField.class.getClassLoader());
        position = in.readParcelable(BadgeOptionField.class.getClassLoader());
        companyname = in.readParcelable(BadgeOptionField.class.getClassLoader());
        countryname = in.readParcelable(BadgeOptionField.class.getClassLoader());
        city = in.readParcelable(BadgeOptionField.class.getClassLoader());
        bc = in.readParcelable(BadgeOptionField.class.getClassLoader());
        qr = in.readParcelable(BadgeOptionField.class.getClassLoader());
    }

    /**
     * Copies ORDERS into a new list, so callers can change order without touching the shared
     * array; the style fields stay null.
     */
    public BadgeOption() {
        order = new ArrayString(Arrays.asList(ORDERS));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(order);
        dest.writeParcelable(gender, flags);
        dest.writeParcelable(fullname, flags);
        dest.writeParcelable(position, flags);
        dest.writeParcelable(companyname, flags);
        dest.writeParcelable(countryname, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(bc, flags);
        dest.writeParcelable(qr, flags);
    }

    public static final Creator<BadgeOption> CREATOR = new Creator<BadgeOption>() {
        @Override
        public BadgeOption createFromParcel(Parcel in) {
            return new BadgeOption(in);
        }

        @Override
        public BadgeOption[] newArray(int size) {
            return new BadgeOption[size];
        }
    };

    /**
     * Registered with Gson for BadgeOption; it logs the raw JSON and the parsed result.
     */
    public static class BadgeOptionDeserializer implements JsonDeserializer<BadgeOption> {
        @Override
        public BadgeOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // Non-object input, such as a JSON string or a null literal, falls through and
                // yields null.
                if ( json.isJsonObject() ) {
                    Log.d("BadgeOption", json.toString());

                    BooleanSerializer boolSerializer = new BooleanSerializer();
                    UserBadgeDescription.IntegerDeserializer intSerializer = new UserBadgeDescription.IntegerDeserializer();

                    // A separate Gson with no BadgeOption adapter parses the object reflectively,
                    // so this deserializer is not re-entered. LOWER_CASE_WITH_DASHES maps Java
                    // names to JSON keys, for example fontSize to font-size and sameLine to
                    // same-line. All-lowercase names such as companyname stay as they are.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(ArrayString.class, new StringSetDeserializer())
                            .registerTypeAdapter(FontWeight.class, new FontWeightDeserializer())
                            .registerTypeAdapter(Integer.class, intSerializer)
                            .registerTypeAdapter(Integer.TYPE, intSerializer)
                            .registerTypeAdapter(Boolean.class, boolSerializer)
                            .registerTypeAdapter(Boolean.TYPE, boolSerializer)
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
                            .serializeNulls()
                            .create();
                    // Parses from json.toString(), so the element is turned back into text and
                    // read again by the inner Gson.
                    BadgeOption option = gson.fromJson(json.toString(), BadgeOption.class);
                    Log.d("BadgeOption", option == null ? "null" : option.toString());

                    return option;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Default element order; each entry's trailing number is its index in the list.
     */
    private static final String[] ORDERS = new String[]{
            "photo",   //0
            "gender",  //1
            "fullname", //2
            "position",  //3
            "companyname", //4
            "countryname",  //5
            "city", //6
            "code", //7
    };

    /**
     * Compares field by field and treats two nulls as equal; hashCode combines the same nine
     * fields with factor 31, so equal options hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeOption)) return false;

        BadgeOption that = (BadgeOption) o;

        if (order != null ? !order.equals(that.order) : that.order != null) return false;
        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (fullname != null ? !fullname.equals(that.fullname) : that.fullname != null)
            return false;
        if (position != null ? !position.equals(that.position) : that.position != null)
            return false;
        if (companyname != null ? !companyname.equals(that.companyname) : that.companyname != null)
            return false;
        if (countryname != null ? !countryname.equals(that.countryname) : that.countryname != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (bc != null ? !bc.equals(that.bc) : that.bc != null) return false;
        return qr != null ? qr.equals(that.qr) : that.qr == null;

    }

    @Override
    public int hashCode() {
        int result = order != null ? order.hashCode() : 0;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (fullname != null ? fullname.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (companyname != null ? companyname.hashCode() : 0);
        result = 31 * result + (countryname != null ? countryname.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (bc != null ? bc.hashCode() : 0);
        result = 31 * result + (qr != null ? qr.hashCode() : 0);
        return result;
    }
}
