// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient and NetUtils call. A list of name/value pairs.
package com.google.resting.component.impl.json;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.google.resting.component.RequestParams;

public class JSONRequestParams implements RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	public void add(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		return params;
	}
}
