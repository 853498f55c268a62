package com.obvavia.nfllondon.network;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A blocking HTTP client for JSON feeds; call it off the UI thread. The answer is a Bundle with the
 * body under "RESPONSE" ("" when the request failed).
 */
public class JsonHttpClient {

	/** GETs the URL. The app passes null for params, headers and accept, which are not used. */
	public Bundle get(String url, Map<String, String> params, Map<String, String> headers, String accept) {
		Bundle result = new Bundle();
		result.putString("RESPONSE", "");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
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
