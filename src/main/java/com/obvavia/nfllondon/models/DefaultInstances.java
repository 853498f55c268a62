/*
 * Static helpers that read the chosen instance and time zone from AppSettings, and count instances
 * through the app's content provider.
 */
package com.obvavia.nfllondon.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;

import java.util.TimeZone;

/**
 * The event's instances: the one the user selected (Selected_InstanceID), else the event's default
 * (DefaultInstanceID).
 */
public class DefaultInstances {

	public static long getDefaultInstanceId(AppSettings settings) {
		return settings.getLong("DefaultInstanceID", 0);
	}

	public static long getInstanceId(AppSettings settings) {
		// -1 marks "none selected"; any value of 0 or below falls back, so a stored 0 also yields
		// DefaultInstanceID.
		long selected = settings.getLong("Selected_InstanceID", -1);
		return selected > 0 ? selected : getDefaultInstanceId(settings);
	}

	public static String getTimeZoneId(AppSettings settings) {
		// When no time zone is stored, the device's default zone ID is used.
		return settings.getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID());
	}

	/** The number of active instances. */
	public static int getInstanceCount(Context context) {
		// The authority is the app's package name, and the path comes from the instances_path
		// resource.
		Uri uri = Uri.parse("content://" + context.getPackageName() + "/" + context.getString(R.string.instances_path));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
		try {
			// No selection is passed, so the count is the number of rows the provider returns for
			// that path. The finally block closes the cursor even if getCount throws.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
