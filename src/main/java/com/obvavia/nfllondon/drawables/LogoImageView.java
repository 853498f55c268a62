package com.obvavia.nfllondon.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image of the skin (logo, scroll indicators) placed over a list.
 */
public class LogoImageView extends ImageView {

	public LogoImageView(Context context) {
		super(context);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
