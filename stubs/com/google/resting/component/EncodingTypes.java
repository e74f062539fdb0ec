// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. The character set of a request and reply; Resting
// uses UTF-8, the only one.
package com.google.resting.component;

public enum EncodingTypes {
	UTF8
}
