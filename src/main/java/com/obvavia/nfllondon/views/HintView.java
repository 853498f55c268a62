package com.obvavia.nfllondon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A hint text; tapping it calls the listener (which closes the hint).
 */
public class HintView extends TextView {

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(String content) {
		setText(content);
	}

	public void setListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
