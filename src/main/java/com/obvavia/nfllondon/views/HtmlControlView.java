package com.obvavia.nfllondon.views;

import android.content.Context;
import android.webkit.WebView;

import com.obvavia.nfllondon.utils.AppSettings;

/**
 * A web page embedded in the detail: an address is loaded, any other text is shown as HTML.
 */
public class HtmlControlView extends WebView {

	public HtmlControlView(Context context, AppSettings settings, String html) {
		super(context);
		if (html.startsWith("http://") || html.startsWith("https://")) {
			loadUrl(html);
		} else {
			loadDataWithBaseURL(settings.getString("CloudDirectory", null), html, "text/html", "utf-8", null);
		}
	}
}
