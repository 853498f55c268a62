package com.obvavia.nfllondon.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.analytics.AnalyticsTracker;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.types.FeatureFlags;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.views.SeedWebView;

/**
 * Shows the web registration page and stores the ID it redirects with.
 */
public class FishLoginActivity extends BaseFragmentActivity {
	private FrameLayout browserLayout;
	private SeedWebView webView;
	private String loginUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsTracker.onActivityCreate(this);
		setScreenName("Local HTML");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fish_login);
		String pageTitle = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The page title stays empty when the extra is missing or there are no extras.
			if (extras.getString("com.seedlabs.pagetitle") != null) {
				pageTitle = extras.getString("com.seedlabs.pagetitle");
			}
			loginUrl = extras.getString("com.seedlabs.url");
		}
		// A missing URL extra falls back to the FishRegURL setting.
		if (loginUrl == null) {
			loginUrl = getSettings().getString("FishRegURL", "https://webreg.example/module/webreg/");
		}
		Resources res = getResources();

		View layout = findViewById(R.id.html_viewer_layout_root);
		// Detail page background
		layout.setBackgroundDrawable(new BitmapDrawable(res, String.format(getImagePathFormat(), "back_detail.png")));
		setLayoutRoot(layout);

		// This is the main, global, header bar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getImagePathFormat(), "back_title.png")));

		//hide the title if 'Hide Titles' is set
		if (!AppSettings.isEnabled(FeatureFlags.HideTitles)) {
			getSupportActionBar().setTitle(pageTitle);
			getSupportActionBar().setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading...", true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		browserLayout = (FrameLayout) findViewById(R.id.html_viewer_browser);
		webView = new SeedWebView(this);
		// request full screen width & height when laying out browserlayout
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setInitialScale(0);
		webView.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("FishLoginWebViewColor", "#00000000")));
		browserLayout.addView(webView);

		browserLayout.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new WebViewClient() {
			// Every navigation after the first page is intercepted and never loaded in the web
			// view; finishing here ends the screen on the first link or redirect.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				//a url containing "undefined" finishes without returning to the main activity.
				//a "fish://<FISHID>" url carries the id; cache it.
				if (!url.contains("undefined")) {
					if (url.contains("fish://")) {
						getSettings().getEditor().putString("FishID", url.replace("fish://", "")).commit();
					}

					// Invoke the main activity
					Intent intent = new Intent();
					intent.setClassName(getPackageName(), String.format(getClassNameFormat(), "MainActivity"));
					startActivity(intent);
				}

				//always finish
				finish();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the first page ever finishes loading, because later navigations are
				// intercepted above.
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

		// Without a network the page is never requested, so the dialog is dismissed here instead
		// of in onPageFinished.
		if (DisplayUtils.isNetworkAvailable(this)) {
			webView.loadUrl(loginUrl);
		} else {
			progressDialog.dismiss();
			DisplayUtils.notifyNoNetwork(this);
		}
	}

	@Override
	public void onResume() {
		AnalyticsTracker.onActivityResume(this);
		super.onResume();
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
	protected void onDestroy() {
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
		AnalyticsTracker.onActivityDestroy(this);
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
		// Shows the up affordance; selecting it only finishes, without saving an ID or starting
		// the main activity.
		return true;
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

}
