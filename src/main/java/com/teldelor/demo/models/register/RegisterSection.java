/*
 * Model of one registration form section, plus its JSON loader. fromJson builds a Gson with
 * adapters for the section type and the field list, parses a JSON array of sections, and returns
 * the list sorted, with each section's fields sorted as well. selectedSet starts empty and holds
 * the chosen field ids that RegisterVisitor.serialize later sends as visitor_info entries.
 */
package com.teldelor.demo.models.register;

import android.util.Log;

import com.teldelor.demo.models.BaseObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegisterSection extends BaseObject {

	private static final String TAG = "RegisterSection";

	public final RegisterSectionType type;
	public final String title;
	public final ArraySectionField fields;
	public final Set<Long> selectedSet;

	/**
	 * This no-arg constructor supplies the defaults Gson starts from, so a section whose JSON
	 * lacks type, title or fields keeps Unknown, an empty title and an empty field list.
	 */
	public RegisterSection(){
		super(0);
		this.type = RegisterSectionType.Unknown;
		this.title = "";
		this.fields = new ArraySectionField();
		this.selectedSet = new HashSet<Long>();
	}

	public RegisterSection(long id, String type, String title, ArraySectionField fields){
		super(id);
		this.type = RegisterSectionType.fromName(type);
		this.title = title;
		this.fields = fields;
		this.selectedSet = new HashSet<Long>();
	}

    /**
     * Maps the JSON string through fromName, so values are matched case-insensitively and
     * unrecognised ones become Unknown instead of failing.
     */
    private static class RegisterSectionTypeDeserializer implements JsonDeserializer<RegisterSectionType> {
		@Override
		public RegisterSectionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return RegisterSectionType.fromName(json.getAsString());
		}
	}

	public static List<RegisterSection> fromJson(String jsonString) {

		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(RegisterSectionType.class, new RegisterSectionTypeDeserializer());
		builder.registerTypeAdapter(ArraySectionField.class, new ArraySectionField.ArraySectionFieldDeserializer());
		Gson gson = builder.create();

		// The TypeToken subclass keeps the generic List<RegisterSection> type, which Gson needs in
		// order to build RegisterSection elements rather than maps.
		Type listType = new TypeToken<List<RegisterSection>>(){}.getType();
		List<RegisterSection> list = null;
		try {
			list = gson.fromJson(jsonString, listType);
		} catch (JsonParseException e){
			Log.e(TAG, "", e);
		}
		// Gson returns null for empty input, and the empty list spares callers, and the sort
		// below, a null check.
		if (list == null)
			list = new ArrayList<RegisterSection>();

		// Sorting uses the natural ordering that RegisterSection inherits from BaseObject.
		Collections.sort(list);
		// fields can be null when the JSON holds a non-array value there, because
		// ArraySectionFieldDeserializer returns null for it.
		for (RegisterSection section: list)
			if (section.fields != null)
				Collections.sort(section.fields);

		return list;
	}

}
