/*
 * Turns loosely typed JSON flags into Boolean values for Gson when registered as a deserializer.
 */
package com.teldelor.demo.models.badge;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads flags given as JSON booleans, numbers or text. As in the database, 0 is false and any
 * other number is true; the text "true" is true and other text that is not a number is false.
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        // Numbers are compared as doubles, so 0 and 0.0 are false, while 2 and -1 are true.
        if (primitive.isNumber())
            return primitive.getAsDouble() != 0;

        // The text is trimmed, so " true " still matches; "1" goes on to the number test and gives
        // true.
        String text = primitive.getAsString().trim();
        if ("true".equalsIgnoreCase(text))
            return true;
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            // Any text that fails to parse, including "yes" and "", ends here as false.
            return false;
        }
    }
}
