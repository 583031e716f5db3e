/*
 * Lists two genders whose lowercase field text also serves as toString, and maps text back to a
 * constant through fromTitle.
 */
package com.teldelor.demo.models;

public enum SexEnum {
    Man("man"),
    Woman("woman");

    SexEnum(String fieldText) {
        this.fieldText = fieldText;
    }

    String fieldText;

    /**
     * Matches against toString (the field text), so "MAN" gives Man; no match or null gives null.
     */
    public static SexEnum fromTitle(String title) {
        String search = title;
        for (SexEnum b : SexEnum.values()) {
            if (b.toString().equalsIgnoreCase(search)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return fieldText;
    }
}
