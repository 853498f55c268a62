package com.obvavia.nfllondon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The pull-to-refresh header above a list (layout refresh_pull_down): an arrow (refresh_arrow), a
 * text (refresh_text_view) and a spinner (refresh_progress), which the list's screen drives.
 */
public class RefreshPullDownView extends RelativeLayout {

	public RefreshPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
