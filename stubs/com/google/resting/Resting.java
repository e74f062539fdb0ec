// Replacement for the "resting" REST client (com.google.resting), which is not served on Maven
// Central: only the members GameClient calls. It posts over HttpURLConnection.
package com.google.resting;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.content.ContentType;
import com.google.resting.component.impl.ServiceResponse;

public final class Resting {

	private static final String TAG = Resting.class.getSimpleName();

	private Resting() {
	}

	/**
	 * Posts message as the body to baseURI. A port above 0 replaces the URI's port; params, if
	 * any, go URL-encoded into the query string. The headers are set after the content type, so
	 * they win. Returns null when the request fails or the reply status is not 2xx.
	 */
	public static ServiceResponse post(String baseURI, int port, RequestParams params, String message,
			EncodingTypes encoding, List<Header> headers, ContentType contentType) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(baseURI + toQuery(params, encoding));
			if (port > 0)
				url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType.getName() + "; charset=" + encoding.getName());
			if (headers != null)
				for (Header header : headers)
					connection.setRequestProperty(header.getName(), header.getValue());
			byte[] body = (message == null ? "" : message).getBytes(encoding.getName());
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				Log.w(TAG, "POST " + url + " answered " + status);
				return null;
			}
			return new ServiceResponse(read(connection.getInputStream(), encoding));
		} catch (IOException e) {
			Log.w(TAG, "POST " + baseURI + " failed: " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String toQuery(RequestParams params, EncodingTypes encoding) throws IOException {
		if (params == null || params.getRequestParams().isEmpty())
			return "";
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : params.getRequestParams()) {
			query.append(query.length() == 0 ? "?" : "&");
			query.append(URLEncoder.encode(pair.getName(), encoding.getName())).append('=');
			query.append(URLEncoder.encode(String.valueOf(pair.getValue()), encoding.getName()));
		}
		return query.toString();
	}

	private static String read(InputStream in, EncodingTypes encoding) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return bytes.toString(encoding.getName());
	}
}
