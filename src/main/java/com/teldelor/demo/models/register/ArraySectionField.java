/*
 * A list of register section fields, given its own type so that Gson can bind it and a custom
 * deserializer can be registered for it.
 */
package com.teldelor.demo.models.register;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class ArraySectionField extends ArrayList<RegisterSectionField> {

	public ArraySectionField() {
		super();
	}
	public ArraySectionField(Collection<RegisterSectionField> collection) {
		super(collection);
	}

	static class ArraySectionFieldDeserializer implements JsonDeserializer<ArraySectionField> {
		@Override
		public ArraySectionField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Any non-array JSON value yields null instead of a parse error. A fresh Gson without
			// this adapter is used, so the inner call does not recurse back into this
			// deserializer.
			return json.isJsonArray() ? (new Gson().fromJson(json, ArraySectionField.class)) : null;
		}
	}

}
