/*
 * Section kinds with the lowercase names used in JSON, and fromName maps a name back to its kind.
 */
package com.teldelor.demo.models.register;

public enum RegisterSectionType {

	Unknown,
	CheckBox("checkbox"),
	Radio("radio");

	private String name;
	public String getName() { return name; }

	private RegisterSectionType() {
		this.name = "";
	}

	private RegisterSectionType(String name) {
		this.name = name;
	}
	
	/**
	 * The match is case-insensitive, so "RADIO" finds Radio. A name with no match, including null,
	 * returns Unknown.
	 */
	public static RegisterSectionType fromName(String name) {
		for (RegisterSectionType type: RegisterSectionType.values())
			if (type.getName().equalsIgnoreCase(name))
				return type;

		return Unknown;
	}
}
