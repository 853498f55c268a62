/*
 * Wraps the JSON object carried after "json=" in an action URI and gives typed reads and writes on
 * it. Getters throw JSONException for a missing key, and callers use that to tell required keys
 * from optional ones that take defaults. A payload that failed to parse leaves json null, and each
 * method handles that case in its own way.
 */
package com.obvavia.nfllondon.dispatch;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UriParams {
	JSONObject json;

	public UriParams() {
		json = new JSONObject();
	}

	// Parses the JSON payload that follows "json=" in the URI
	public UriParams(String params) {

		// If "json=" is absent, indexOf gives -1, so parsing starts at index 4 of the whole
		// string.
		String paramString = params.substring(params.indexOf("json=") + 5);

		try {
			// On a parse failure json stays null. The scalar getters then return -1 or "" instead
			// of throwing, the array getters throw and the puts start an empty object.
			json = new JSONObject(paramString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getInt(String key) throws JSONException {
		if (json != null) {
			return json.getInt(key);
		} else {
			return -1;
		}
	}

	/**
	 * Returns a boxed Long that callers unbox into long locals.
	 */
	public Long getLong(String key) throws JSONException {
		if (json != null) {
			return json.getLong(key);
		} else {
			return (long) -1;
		}
	}

	public String getString(String key) throws JSONException {
		if (json != null) {
			return json.getString(key);
		} else {
			return "";
		}
	}

	public int[] getIntArray(String key) throws JSONException {

		if (json == null) {
			throw new JSONException("No payload");
		}
		// The value is read as text and parsed again, so both a real JSON array and a string
		// holding array text are accepted. Text that is not an array throws, and callers treat
		// that like a missing key.
		JSONArray objArray = new JSONArray(json.getString(key));
		int[] ret = new int[objArray.length()];
		for (int i = 0; i < objArray.length(); i++) {
			try {
				// An element that is not an integer is logged and left at 0: ["3","x"] gives {3,
				// 0}.
				ret[i] = Integer.parseInt(objArray.getString(i));
			} catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of ints from URI");
			}
		}
		return ret;

	}

	public String[] getStringArray(String key) throws JSONException {

		if (json == null) {
			throw new JSONException("No payload");
		}
		JSONArray objArray = new JSONArray(json.getString(key));
		String[] ret = new String[objArray.length()];
		for (int i = 0; i < objArray.length(); i++) {
			try {
				ret[i] = objArray.getString(i);
			} catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of Strings from URI");
			}
		}
		return ret;
	}
	
	public void putInt(String key, int value) {

		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void putString(String key, String value) {

		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
