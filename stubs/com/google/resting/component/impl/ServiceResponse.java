// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. The text of a server reply.
package com.google.resting.component.impl;

public class ServiceResponse {

	private final String responseString;

	public ServiceResponse(String responseString) {
		this.responseString = responseString;
	}

	public String getResponseString() {
		return responseString;
	}
}
