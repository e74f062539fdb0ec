// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. The Content-Type a request is sent with.
package com.google.resting.component.content;

public enum ContentType {
	APPLICATION_JSON("application/json");

	private final String name;

	ContentType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
