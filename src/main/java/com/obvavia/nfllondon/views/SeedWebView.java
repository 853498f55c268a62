package com.obvavia.nfllondon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view the app's pages (registration, slideshows, timeline pages) are shown in.
 */
public class SeedWebView extends WebView {

	public SeedWebView(Context context) {
		super(context);
	}

	public SeedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
