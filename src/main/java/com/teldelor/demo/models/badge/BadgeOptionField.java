/*
 * Describes the text style of one badge element: colour, font, margins, and an optional nested
 * second style with a sameLine flag. The Parcel constructor and writeToParcel carry every field in
 * one fixed order. fontWeight is stored as its text and mapped back through FontWeight.fromText.
 * equals and hashCode cover all ten fields.
 */
package com.teldelor.demo.models.badge;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgeOptionField implements Parcelable {
    public String color;
    public int fontSize;
    public String fontFamily;
    /**
     * Starts as Undefined so the weight has a value before any parsing; fromText also maps
     * unmatched text to Undefined.
     */
    public FontWeight fontWeight = FontWeight.Undefined;
    public int fontStyle;
    public String textDecoration;
    public int marginTop;
    public int marginBottom;
    /**
     * Optional nested style of the same type; equals, hashCode and parcelling recurse into it and
     * handle null.
     */
    public BadgeOptionField second;
    public boolean sameLine = false;

    /**
     * No-argument constructor for reflective creation by Gson, leaving the field defaults in
     * place.
     */
    protected BadgeOptionField() {

    }

    /**
     * Field order here must match writeToParcel. fontWeight is written last as text, so a new
     * field must be added at the same position on both sides.
     */
    protected BadgeOptionField(Parcel in) {
        color = in.readString();
        fontSize = in.readInt();
        fontFamily = in.readString();
        fontStyle = in.readInt();
        textDecoration = in.readString();
        marginTop = in.readInt();
        marginBottom = in.readInt();
        second = in.readParcelable(BadgeOptionField.class.getClassLoader());
        sameLine = in.readByte() != 0;
        // Empty or unmatched text read back becomes Undefined.
        fontWeight = FontWeight.fromText( in.readString() );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeInt(fontSize);
        dest.writeString(fontFamily);
        dest.writeInt(fontStyle);
        dest.writeString(textDecoration);
        dest.writeInt(marginTop);
        dest.writeInt(marginBottom);
        dest.writeParcelable(second, flags);
        dest.writeByte((byte) (sameLine ? 1 : 0));
        dest.writeString(fontWeight.getText());
    }

    public static final Creator<BadgeOptionField> CREATOR = new Creator<BadgeOptionField>() {
        @Override
        public BadgeOptionField createFromParcel(Parcel in) {
            return new BadgeOptionField(in);
        }

        @Override
        public BadgeOptionField[] newArray(int size) {
            return new BadgeOptionField[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeOptionField)) return false;

        BadgeOptionField that = (BadgeOptionField) o;

        if (fontSize != that.fontSize) return false;
        if (fontStyle != that.fontStyle) return false;
        if (marginTop != that.marginTop) return false;
        if (marginBottom != that.marginBottom) return false;
        if (sameLine != that.sameLine) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        if (fontFamily != null ? !fontFamily.equals(that.fontFamily) : that.fontFamily != null)
            return false;
        // Enum values are compared by identity, which is exact for enums.
        if (fontWeight != that.fontWeight) return false;
        if (textDecoration != null ? !textDecoration.equals(that.textDecoration) : that.textDecoration != null)
            return false;
        return second != null ? second.equals(that.second) : that.second == null;

    }

    @Override
    public int hashCode() {
        int result = color != null ? color.hashCode() : 0;
        result = 31 * result + fontSize;
        result = 31 * result + (fontFamily != null ? fontFamily.hashCode() : 0);
        result = 31 * result + (fontWeight != null ? fontWeight.hashCode() : 0);
        result = 31 * result + fontStyle;
        result = 31 * result + (textDecoration != null ? textDecoration.hashCode() : 0);
        result = 31 * result + marginTop;
        result = 31 * result + marginBottom;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        result = 31 * result + (sameLine ? 1 : 0);
        return result;
    }
}
