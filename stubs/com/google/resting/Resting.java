// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. It posts over HttpURLConnection.
package com.google.resting;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.content.ContentType;
import com.google.resting.component.impl.ServiceResponse;

public final class Resting {

	private static final String TAG = Resting.class.getSimpleName();

	/**
	 * Posts message, in UTF-8, as the body to baseURI with the given headers. GameClient passes
	 * port 0 and no params, so the URI is used as it is. Returns null when the request fails or the
	 * reply status is not 2xx.
	 */
	public static ServiceResponse post(String baseURI, int port, RequestParams params, String message,
			EncodingTypes encoding, List<Header> headers, ContentType contentType) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(baseURI).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			for (Header header : headers)
				connection.setRequestProperty(header.getName(), header.getValue());
			OutputStream out = connection.getOutputStream();
			out.write(message.getBytes(StandardCharsets.UTF_8));
			out.close();
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				Log.w(TAG, "POST " + baseURI + " answered " + status);
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new ServiceResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			Log.w(TAG, "POST " + baseURI + " failed: " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
