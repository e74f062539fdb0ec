// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient and NetUtils call. Request parameters as name/value pairs.
package com.google.resting.component;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestParams {

	/** Appends one pair; the order of adding is kept. */
	void add(String name, String value);

	List<NameValuePair> getRequestParams();
}
