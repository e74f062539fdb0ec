// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. The Content-Type a request is sent with; GameClient
// sets its own in the headers, so Resting needs no name for it.
package com.google.resting.component.content;

public enum ContentType {
	APPLICATION_JSON
}
