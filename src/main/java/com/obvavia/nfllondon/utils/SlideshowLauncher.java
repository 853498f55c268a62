package com.obvavia.nfllondon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

/**
 * Starts the slideshow activity on a feed file, named as dispatch names activities; the caller gets
 * the last slide position back under its request code.
 */
public class SlideshowLauncher {

	public static void launch(Context context, AppSettings settings, FragmentManager fragmentManager, int requestCode,
			long id, String title, String feedPath) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".activities.FeedinatorSlideShowActivity");
		intent.putExtra("com.seedlabs.fileuri", feedPath);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
