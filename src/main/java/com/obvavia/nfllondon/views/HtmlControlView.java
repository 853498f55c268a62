package com.obvavia.nfllondon.views;

import android.content.Context;
import android.webkit.WebView;

import com.obvavia.nfllondon.utils.AppSettings;

/**
 * A web page embedded in the detail: its HTML, with links relative to the event's cloud folder.
 */
public class HtmlControlView extends WebView {

	public HtmlControlView(Context context, AppSettings settings, String html) {
		super(context);
		loadDataWithBaseURL(settings.getString("CloudDirectory", null), html, "text/html", "utf-8", null);
	}
}
