/*
 * Gson adapter that reads a JSON value as text and converts it with BarCodeType.fromString, so
 * unknown codes become Bar instead of an error.
 */
package com.teldelor.demo.models.badge;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BarCodeTypeDeserializer implements JsonDeserializer<BarCodeType> {
    @Override
    public BarCodeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return BarCodeType.fromString(json.getAsString());
    }
}
