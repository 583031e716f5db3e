/*
 * Enumerates person roles, each with an image-source key; getBadgeState folds them into three
 * badge names and fromName parses a constant name.
 */
package com.teldelor.demo.models;

public enum PersonState {

    Unknown(""),
	Visitor("visitor"),
	Speaker("speaker"),
	Exhibitor("exhibitor"),
	/**
	 * TeamMember shares the visitor image key but gets the exhibitor badge.
	 */
	TeamMember("visitor");

	private String imageSource;
	PersonState(String imageSource) {
		this.imageSource = imageSource;
	}

	public String getImageSource() {
		return imageSource;
	}

    public String getBadgeState() {
        switch (this) {
            case Speaker:
                return "speaker";
            case Exhibitor:
            case TeamMember:
                return "exhibitor";
            default:
                return "visitor";
        }
    }

    /**
     * Compares against the constant name case-insensitively, so "speaker" gives Speaker; null or
     * an unmatched name gives Unknown.
     */
    public static PersonState fromName(String state) {
        for(PersonState personState : PersonState.values()) {
            if(personState.toString().equalsIgnoreCase(state)) {
                return personState;
            }
        }
        return PersonState.Unknown;
    }
}
