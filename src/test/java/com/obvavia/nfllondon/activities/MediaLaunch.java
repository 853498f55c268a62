package com.obvavia.nfllondon.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.utils.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the media screens as the app does: a menu row's action URI dispatched from the main screen. */
final class MediaLaunch {
	static MainActivity main;

	/** Tasks run their background part at once; their results still arrive through the main looper. */
	static AppSettings settings() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return AppSettings.getInstance(RuntimeEnvironment.getApplication());
	}

	static Intent dispatch(int action, String json, String title) {
		settings().edit().putString("FishID", "fish7").commit();
		main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clearNextStartedActivities();
		Dispatcher.dispatch(main, main, main.getSettings(), main.getSupportFragmentManager(), title,
				"content://com.obvavia.nfllondon/" + action + "?json=" + json);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
