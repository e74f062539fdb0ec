// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient and NetUtils call. The character set of a request and reply.
package com.google.resting.component;

public enum EncodingTypes {
	UTF8("UTF-8");

	private final String name;

	EncodingTypes(String name) {
		this.name = name;
	}

	/** The charset name, as Java and HTTP spell it. */
	public String getName() {
		return name;
	}
}
