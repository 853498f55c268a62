package com.obvavia.nfllondon.network;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A blocking HTTP client for JSON feeds; call it off the UI thread. The answer is a Bundle: the
 * body under "RESPONSE" ("" when the request failed), the HTTP status under "STATUS" (-1 when no
 * answer came) and the Last-Modified header, if any, under "LAST_MODIFIED".
 */
public class JsonHttpClient {

	/**
	 * GETs the URL with the query parameters appended and the headers set; accept, when given,
	 * replaces the default Accept header "application/json". Any argument but the URL may be null.
	 */
	public Bundle get(String url, Map<String, String> params, Map<String, String> headers, String accept) {
		Bundle result = new Bundle();
		result.putString("RESPONSE", "");
		result.putInt("STATUS", -1);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept", accept != null ? accept : "application/json");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = connection.getResponseCode();
			result.putInt("STATUS", status);
			result.putString("LAST_MODIFIED", connection.getHeaderField("Last-Modified"));
			if (status >= 200 && status < 300) {
				result.putString("RESPONSE", read(connection.getInputStream()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	private static String withQuery(String url, Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
		}
		return query.substring(0, query.length() - 1);
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
