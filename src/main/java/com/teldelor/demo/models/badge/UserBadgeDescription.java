/*
 * Describes how a user's badge is laid out: which profile fields it shows, the barcode type, a
 * colour and a nested BadgeOption. An instance can be parsed from JSON through a Gson set up with
 * custom adapters, read from a database Cursor row, rebuilt from a Parcel, or filled from explicit
 * values. writeToParcel and the Parcel constructor must keep the same field order. equals and
 * hashCode use only the fields declared here, not any state held by BaseObject.
 */
package com.teldelor.demo.models.badge;

import android.database.Cursor;
import android.net.ParseException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teldelor.demo.models.BaseObject;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class UserBadgeDescription extends BaseObject {

	public String name;
	public String type;
	@SerializedName("category_id")
	public int categoryId;
	public String image;
	public boolean photo;
	public boolean gender;
	public boolean fullname;
	public boolean position;
	public boolean companyname;
	public boolean countryname;
	public boolean city;
	public BarCodeType code;
	@SerializedName("show_badge")
	public boolean showBadge;
	public String color;

	public BadgeOption options;

	/**
	 * Only this constructor creates a default BadgeOption, so objects built by the other
	 * constructors start with options set to null.
	 */
	public UserBadgeDescription() {
		super((long) 0);
		options = new BadgeOption();
	}

	/**
	 * Returns null for null or empty input, and for malformed JSON, after logging the stack trace.
	 * Otherwise it returns the parsed object with options never null.
	 */
	public static UserBadgeDescription fromJson(String json) {
		UserBadgeDescription userBadgeDescription = null;
		if (!TextUtils.isEmpty(json)) {
			BooleanSerializer booleanSerializer = new BooleanSerializer();
			IntegerDeserializer integerDeserializer = new IntegerDeserializer();
			// Each adapter is registered for both the boxed and the primitive type, so int and
			// boolean fields also pass through the custom deserializers. Field names without
			// @SerializedName are already single lower-case words, so the dash naming policy
			// leaves them unchanged.
			GsonBuilder builder = new GsonBuilder()
					.registerTypeAdapter(ArrayString.class, new StringSetDeserializer())
					.registerTypeAdapter(FontWeight.class, new FontWeightDeserializer())
					.registerTypeAdapter(BarCodeType.class, new BarCodeTypeDeserializer())
					.registerTypeAdapter(Integer.class, integerDeserializer)
					.registerTypeAdapter(Integer.TYPE, integerDeserializer)
					.registerTypeAdapter(Boolean.class, booleanSerializer)
					.registerTypeAdapter(Boolean.TYPE, booleanSerializer)
					.registerTypeAdapter(BadgeOption.class, new BadgeOption.BadgeOptionDeserializer())
					.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
					.serializeNulls();
			// A new Gson is built on every call; the adapters hold no state shared between calls.
			Gson gson = builder.create();


			try {
				userBadgeDescription = gson.fromJson(json, UserBadgeDescription.class);
				// Gson sets the field to null when the JSON gives "options": null, or when the
				// BadgeOption adapter returns null. This step restores a default so callers can
				// read options without a null check.
				if (userBadgeDescription != null && userBadgeDescription.options == null) {
					userBadgeDescription.options = new BadgeOption();
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		return userBadgeDescription;
	}

	/**
	 * Leaves every other field at its default, including options, which stays null.
	 */
	public UserBadgeDescription(long id) {
		super(id);
	}

	public UserBadgeDescription(long id, String name) {
		super(id);
		this.name = name;
	}

	public UserBadgeDescription(long id, String name, String type,
	                            int categoryId, String image,
	                            boolean photo, boolean gender, boolean fullname,
	                            boolean position, boolean companyname,
	                            boolean countryname, boolean city, String code, boolean showBadge,
	                            String color) {
		super(id);
		this.name = name;
		this.type = type;
		this.categoryId = categoryId;
		this.image = image;
		this.photo = photo;
		this.gender = gender;
		this.fullname = fullname;
		this.position = position;
		this.companyname = companyname;
		this.countryname = countryname;
		this.city = city;
		// The barcode type arrives as a string and is converted; this constructor does not set
		// options.
		this.code = BarCodeType.fromString(code);
		this.showBadge = showBadge;
		this.color = color;
	}

	/**
	 * Reads one row by column name. Each flag column is stored as an integer where any non-zero
	 * value means true, so 0 gives false and 1 or 2 give true. options is not read from the row
	 * and stays null.
	 */
	public UserBadgeDescription(Cursor c) {
		super(c.getLong(c
				.getColumnIndex("id")));
		this.name = c.getString(c
				.getColumnIndex("name"));
		this.type = c.getString(c
				.getColumnIndex("type"));
		this.categoryId = c
				.getInt(c
						.getColumnIndex("category_id"));
		this.image = c.getString(c
				.getColumnIndex("image"));
		this.photo = c.getInt(c
				.getColumnIndex("photo")) == 0 ? false
				: true;
		this.gender = c.getInt(c
				.getColumnIndex("gender")) == 0 ? false
				: true;
		this.fullname = c
				.getInt(c
						.getColumnIndex("fullname")) == 0 ? false
				: true;
		this.position = c
				.getInt(c
						.getColumnIndex("position")) == 0 ? false
				: true;
		this.companyname = c
				.getInt(c
						.getColumnIndex("companyname")) == 0 ? false
				: true;
		this.countryname = c
				.getInt(c
						.getColumnIndex("countryname")) == 0 ? false
				: true;
		this.city = c
				.getInt(c
						.getColumnIndex("city")) == 0 ? false
				: true;
		this.code = BarCodeType.fromString(c.getString(c
				.getColumnIndex("code")));

		this.showBadge = c.getInt(c
				.getColumnIndex("show_badge")) == 0 ? false
				: true;
		this.color = c.getString(c
				.getColumnIndex("color"));
	}

	public UserBadgeDescription(Parcel in) {
		// The superclass reads its own values first, so this read order must match writeToParcel
		// exactly.
		super(in);
		this.name = in.readString();
		this.type = in.readString();
		this.categoryId = in.readInt();
		this.image = in.readString();
		this.photo = in.readByte() != 0;
		this.gender = in.readByte() != 0;
		this.fullname = in.readByte() != 0;
		this.position = in.readByte() != 0;
		this.companyname = in.readByte() != 0;
		this.countryname = in.readByte() != 0;
		this.city = in.readByte() != 0;
		String codeName = in.readString();
		// A null barcode name written by writeToParcel comes back as null without calling
		// fromString.
		this.code = codeName != null ? BarCodeType.fromString(codeName) : null;
		this.showBadge = in.readByte() != 0;
		this.color = in.readString();
		// Uses BadgeOption's class loader so the nested Parcelable can be found when unparcelling.
		this.options = in.readParcelable(BadgeOption.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean takes one byte, 1 or 0, and the barcode type is written by name so the
		// Parcel constructor can rebuild it through fromString.
		super.writeToParcel(dest, flags);
		dest.writeString(this.name);
		dest.writeString(this.type);
		dest.writeInt(this.categoryId);
		dest.writeString(this.image);
		dest.writeByte((byte) (this.photo ? 1 : 0));
		dest.writeByte((byte) (this.gender ? 1 : 0));
		dest.writeByte((byte) (this.fullname ? 1 : 0));
		dest.writeByte((byte) (this.position ? 1 : 0));
		dest.writeByte((byte) (this.companyname ? 1 : 0));
		dest.writeByte((byte) (this.countryname ? 1 : 0));
		dest.writeByte((byte) (this.city ? 1 : 0));
		dest.writeString(this.code != null ? this.code.getName() : null);
		dest.writeByte((byte) (this.showBadge ? 1 : 0));
		dest.writeString(this.color);
		dest.writeParcelable(this.options, flags);
	}

	/**
	 * Lets Android recreate instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserBadgeDescription> CREATOR = new Parcelable.Creator<UserBadgeDescription>() {
		public UserBadgeDescription createFromParcel(Parcel in) {
			return new UserBadgeDescription(in);
		}

		public UserBadgeDescription[] newArray(int size) {
			return new UserBadgeDescription[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UserBadgeDescription))
			return false;

		UserBadgeDescription that = (UserBadgeDescription) o;

		if (categoryId != that.categoryId)
			return false;
		if (photo != that.photo)
			return false;
		if (gender != that.gender)
			return false;
		if (fullname != that.fullname)
			return false;
		if (position != that.position)
			return false;
		if (companyname != that.companyname)
			return false;
		if (countryname != that.countryname)
			return false;
		if (city != that.city)
			return false;
		if (showBadge != that.showBadge)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		if (image != null ? !image.equals(that.image) : that.image != null)
			return false;
		if (code != that.code)
			return false;
		if (color != null ? !color.equals(that.color) : that.color != null)
			return false;
		return options != null ? options.equals(that.options) : that.options == null;

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + categoryId;
		result = 31 * result + (image != null ? image.hashCode() : 0);
		result = 31 * result + (photo ? 1 : 0);
		result = 31 * result + (gender ? 1 : 0);
		result = 31 * result + (fullname ? 1 : 0);
		result = 31 * result + (position ? 1 : 0);
		result = 31 * result + (companyname ? 1 : 0);
		result = 31 * result + (countryname ? 1 : 0);
		result = 31 * result + (city ? 1 : 0);
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (showBadge ? 1 : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		result = 31 * result + (options != null ? options.hashCode() : 0);
		return result;
	}

	/**
	 * Accepts numbers written as text with a pixel unit, as well as plain numbers.
	 */
	public static class IntegerDeserializer implements JsonDeserializer<Integer> {

		@Override
		public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				String strValue = json.getAsString().replace("px", "");
				if (TextUtils.isEmpty(strValue))
					return 0;
				else
					return Integer.parseInt(strValue);
			} catch (ParseException | NumberFormatException e) {
				e.printStackTrace();
				return null;

			}

		}
	}
}
