/*
 * Gson adapter that turns one semicolon-separated JSON string into an ArrayString.
 */
package com.teldelor.demo.models.badge;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class StringSetDeserializer implements JsonDeserializer<List<String>> {
    @Override
    public ArrayString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Splitting "photo;fullname;code" gives three entries in order; spaces around items stay
        // part of each entry.
        return new ArrayString(Arrays.asList(json.getAsString().split(";")));
    }
}
