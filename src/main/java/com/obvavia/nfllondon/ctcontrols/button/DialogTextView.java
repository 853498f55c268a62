/*
 * A centred TextView whose text colour comes from the DetailTextColor setting (black by default),
 * with layout params picked the same way as ButtonView's: a positive width becomes a weight, and
 * Padding alignment adds side margins. It passes on only focus gains and reports itself focused at
 * all times, so it behaves as focused after losing focus.
 */
package com.obvavia.nfllondon.ctcontrols.button;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.activities.interfaces.LayoutHost;
import com.obvavia.nfllondon.types.ChildAlignment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;

public class DialogTextView extends TextView {

	private AppSettings settings;

	public DialogTextView(android.content.Context context, LayoutHost layoutHost) {
		this(context, layoutHost, ChildAlignment.Padding);
	}

	public DialogTextView(Context context, LayoutHost layoutHost, ChildAlignment alignment) {
		this(context, layoutHost, alignment, 0);
	}

	/**
	 * The shorter constructors default to Padding alignment and width 0, which gives full width.
	 */
	public DialogTextView(Context context, LayoutHost layoutHost, ChildAlignment alignment, int width) {
		super(context);
		setSettings(AppSettings.getInstance(context, AppSettings.getSettingsName(context)));
		setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTextColor", "#000000")));
		setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params;
		if (width > 0) {
			// A positive width is used as the layout weight, with zero base width.
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, width);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		params.gravity = Gravity.CENTER;

		if (alignment == ChildAlignment.Padding) {
			// The host margin is used here as a pixel count, with no dp conversion.
			params.setMargins(layoutHost.getXMarginForChildren(), 0, layoutHost.getXMarginForChildren(), 0);
		}

		setLayoutParams(params);
	}

	private void setSettings(AppSettings settings) {
		this.settings = settings;
	}

	private AppSettings getSettings() {
		return settings;
	}

	/**
	 * Force the text view to not lose focus
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Focus losses never reach TextView, so its focus handling does not run when focus moves
		// away.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/** Only passes on window focus gains, ignoring losses. */
	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	/** Defines the TextView as always being focused. */
	@Override
	public boolean isFocused() {
		// Any check of isFocused, here or inside TextView, gets true even when another view holds
		// focus.
		return true;
	}

}
