package com.obvavia.nfllondon.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action URIs of the detail controls' taps, dispatched as the menus dispatch theirs.
 */
final class DetailActions {

	private DetailActions() {
	}

	/** "content://<authority>/<action code>?json={...}" with the given keys and values. */
	static String uri(Context context, ActionType action, String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return "content://" + context.getPackageName() + "/" + action.getCode() + "?json=" + json;
	}

	/** A link's action: an action URI as it is, any other address opened as a URL. */
	static String linkUri(Context context, String link) {
		return link.startsWith("content://") ? link : uri(context, ActionType.OpenURL, "url", link);
	}

	static void dispatch(Context context, AppSettings settings, FragmentManager manager, String title, String actionUri) {
		FragmentActivity activity = (FragmentActivity) context;
		Dispatcher.dispatch(activity, activity, settings, manager != null ? manager : activity.getSupportFragmentManager(), title, actionUri);
	}
}
