/*
 * Displays a feed as an HTML slideshow inside a web view, and remembers which slide to start on so
 * it can hand that position back when the user presses back. On creation it works out the feed
 * folder from the launch path and starts a load. A finished download triggers a local load. A
 * finished local load injects the feed text and the position into slideshow.html and shows the
 * result. The progress dialog shown at start is dismissed once a local load result arrives, and
 * cancelling it closes the screen.
 */
package com.obvavia.nfllondon.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.analytics.AnalyticsTracker;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.listeners.TaskListener;
import com.obvavia.nfllondon.tasks.FeedDownloadTask;
import com.obvavia.nfllondon.tasks.LocalFeedLoadTask;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

@SuppressLint("JavascriptInterface")
public class FeedinatorSlideShowActivity extends BaseFragmentActivity implements TaskListener {
	private FrameLayout browserLayout;
	private SeedWebView webView;
	/**
	 * Feed folder segment taken from the launch path, slashes included; it is used both for the
	 * local event directory and for the download URL.
	 */
	private String feedName;
	private String feedFileName;
	private int clientEventId;
	private ProgressDialog progressDialog;
	private boolean useDescription;
	/**
	 * Slide to start on: seeded from the launch extra, overridden by saved state, injected into
	 * the page as slideshowPosition and returned to the caller on back.
	 */
	private int slidePosition;

	/**
	 * Attached to the cancelable progress dialog, so backing out while the feed loads closes the
	 * screen instead of leaving an empty page.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsTracker.onActivityCreate(this);
		setScreenName("Slideshow");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow);

		Bundle extras = getIntent().getExtras();
		String file = extras.getString("com.seedlabs.fileuri");

		// Get the Feed name by looking for feed folders
		feedName = file.substring(file.lastIndexOf("feeds") + 5, file.lastIndexOf("/") + 1);
		feedFileName = "feed.json";
		clientEventId = getSettings().getInt("ClientEventID", 0);

		// With a cached copy, the local load started inside the check reports to this screen, and
		// the download runs with no listener so nothing reacts to it here; without one, the
		// download reports here and its success triggers the local load.
		if (loadCachedIfExists(file)) {
			loadFeed(feedName, feedFileName, null, 2L, false);
		} else {
			loadFeed(feedName, feedFileName, this, 2L, false);
		}

		useDescription = extras.getBoolean("com.seedlabs.use_desc", false);
		slidePosition = extras.getInt("com.seedlabs.slideshow_position", 0);

		if (savedInstanceState != null) {
			// A restored position wins over the launch extra, so rotation keeps the current slide.
			slidePosition = savedInstanceState.getInt("currentPosition", slidePosition);
		}

		View layout = findViewById(R.id.slideshow_layout_root);
		setLayoutRoot(layout);

		browserLayout = (FrameLayout) findViewById(R.id.slideshow_browser);
		webView = new SeedWebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);

		webView.setInitialScale(0);
		webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
		webView.addJavascriptInterface(new SlideshowBridge(), "androidSlideshow");
		browserLayout.addView(webView);

		browserLayout.setVisibility(View.VISIBLE);
		// The last argument makes the dialog cancelable, which is what lets cancelListener fire.
		progressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
		progressDialog.setOnCancelListener(cancelListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.onActivityPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.onActivityStop(this);
	}

	@Override
	public void onResume() {
		AnalyticsTracker.onActivityResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.onActivityDestroy(this);
		// The web view is detached from its parent before it is destroyed.
		if (browserLayout != null)
			browserLayout.removeAllViews();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		// Unbind all drawables
		DisplayUtils.unbindDrawables(getLayoutRoot());
		// Unbind all view references (to avoid leaks)
		setLayoutRoot(null);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	@Override
	protected boolean showsHomeUp() {
		return false;
	}

	@Override
	protected boolean showsMenu() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPosition", slidePosition);
	}

	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	protected SeedWebView getWebView() {
		return webView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hand the current slide position back to the caller
			Intent data = new Intent();
			data.putExtra("com.seedlabs.slideshow_position", slidePosition);
			// The caller receives the position with RESULT_OK; every other key goes to the default
			// handling.
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class SlideshowBridge {
	}

	/**
	 * Checks only the launch path itself, although the local load then reads the copy in the event
	 * feeds directory; returns true once a local load has been requested, telling onCreate a cache
	 * exists.
	 */
	private boolean loadCachedIfExists(String file) {
		File jsonFile = new File(file);

		if (jsonFile.exists()) {
			loadFeed(feedName, feedFileName, this, 1L, false);
			return true;
		}
		return false;
	}

	// requestType 1 loads the cached local feed, 2 downloads it from the cloud directory
	public <T> void loadFeed(T feedIdName, T fileName, TaskListener listener, Long requestType, boolean isTest) {

		// Any other request type does nothing; a type 1 request whose file is missing starts no
		// task either, so no result arrives and the progress dialog stays up.
		if (requestType == 1L) {
			File feedDirectory = StorageUtils.getEventDirectory(this, clientEventId, "feeds", (String) feedIdName, true, true);
			File feedFile = new File(feedDirectory, (String) fileName);
			if (feedFile.exists()) {
				new LocalFeedLoadTask(listener).execute(feedFile, requestType);
			}
		} else if (requestType == 2L) {
			// The URL is plain concatenation: with feedName "/abc/" it becomes the cloud directory
			// followed by "Feeds/abc/feed.json".
			new FeedDownloadTask(listener).execute(getSettings().getString("CloudDirectory", "") + "Feeds" + (String) feedIdName + (String) fileName, requestType, "", clientEventId);
		}

	}

	@Override
	public <T> void onError(T reason) {
		// Only a missing data connection is reported; other failures are ignored and the progress
		// dialog stays showing.
		if (reason == FeedDownloadTask.FailureReason.NoDataConnection) {
			DisplayUtils.notifyNoDataConnection(this);
		}
	}

	@Override
	public <T> void onResult(T result) {
		TaskListener.TaskResult feed = (TaskListener.TaskResult) result;

		if (feed.requestType == 1L) {// 1 is for local files
			String feedData = feed.data;
			try {
				// An empty feed skips building the page but still falls through to dismiss the
				// dialog.
				if (!(StringUtils.isEmpty(feedData))) {
					File file = StorageUtils.getDirectory(this, "slideshow", null, true, false);
					String slideshowPath = file.getPath();// Full path to slideshow assets
					String slideshow = slideshowPath + "/slideshow.html";
					try {
						FileReader reader = new FileReader(slideshow);
						BufferedReader br = new BufferedReader(reader);
						String line = "";
						StringBuilder sb = new StringBuilder();

						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append('\n');
						}
						br.close();

						// Note this should only apply for the FIRST and ONLY the FIRST
						int placeholderIndex = sb.indexOf("%%javascript%%", 0);

						String dataToInject = String.format("slideshowPosition = %1$s;", slidePosition);

						if (placeholderIndex != -1) {// Replace the placeholder with the feed data and position
							// 14 is the length of "%%javascript%%", so exactly that token is
							// replaced; with slidePosition 3 the inserted text is the feed data
							// followed by "slideshowPosition = 3;". Without the token the page
							// loads unchanged.
							sb.replace(placeholderIndex, placeholderIndex + 14, feedData + dataToInject);
						}

						// The base URL points at the slideshow folder so relative script and image
						// references in the page resolve to files there.
						getWebView().loadDataWithBaseURL("file:///" + slideshowPath + "/", sb.toString(), "text/html", "UTF-8", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (feed.requestType == 2L) {// On success, load local files
			// A successful download is followed by a local load, which reads the fresh file and
			// reaches the request type 1 branch above.
			loadFeed(feedName, feedFileName, this, 1L, false);
		}
	}
}
