package com.obvavia.nfllondon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image used as a button. Disabled, it is dimmed and ignores taps.
 */
public class GenericImageViewButton extends ImageView {

	/** The gesture that fires the listener given to the constructor. */
	public enum Action {
		Tap
	}

	public GenericImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GenericImageViewButton(Context context, Action action, OnClickListener listener) {
		super(context);
		setOnClickListener(listener);
	}

	public void setDisabledState(boolean disabled) {
		setAlpha(disabled ? 0.4f : 1f);
		setEnabled(!disabled);
	}
}
