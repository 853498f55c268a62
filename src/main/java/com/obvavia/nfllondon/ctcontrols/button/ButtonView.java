/*
 * Builds a button as a row container that holds a centred bold label, with its background image
 * loaded from storage and its height set to that image's height. Width and alignment set the
 * layout params: a positive width becomes a layout weight, Center makes the button wrap its
 * content, and Padding adds the host's side margins. A touch listener tints the background gray on
 * press and clears the tint on release or cancel, or once the finger moves outside the bounds
 * recorded at press. The listener returns false, so the view's own click handling still runs.
 */
package com.obvavia.nfllondon.ctcontrols.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.AppConfig;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.interfaces.LayoutHost;
import com.obvavia.nfllondon.ctcontrols.containers.SpacedRowContainer;
import com.obvavia.nfllondon.types.ChildAlignment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;

public class ButtonView extends SpacedRowContainer {

	/**
	 * SRC_ATOP draws the tint only where the background already has pixels, so transparent areas
	 * stay untinted.
	 */
	private PorterDuff.Mode highlightMode = PorterDuff.Mode.SRC_ATOP;
	private Context context;
	private LayoutHost layoutHost;
	private AppSettings settings;
	/**
	 * Given in dp and converted to pixels whenever it is applied.
	 */
	private int sidePadding = 20;
	private Drawable iconDrawable;
	private TextView label;
	/**
	 * True from ACTION_DOWN until the finger leaves pressedBounds; releasePressed clears the tint
	 * only while this is true.
	 */
	private boolean pressed;
	/**
	 * Stores the view's left, top, right and bottom edges in parent coordinates, as they were at
	 * ACTION_DOWN.
	 */
	private Rect pressedBounds;

	public ButtonView(Context context, LayoutHost layoutHost, int width) {
		this(context, layoutHost, ChildAlignment.Padding, width);
	}

	@SuppressWarnings("deprecation")
	public ButtonView(android.content.Context context, LayoutHost layoutHost, ChildAlignment alignment, int width) {
		super(context, layoutHost);
		setClickable(true);
		initTouchListener();

		this.layoutHost = layoutHost;
		this.context = context;
		this.settings = AppSettings.getInstance(this.context, AppSettings.getSettingsName(this.context));

		label = new TextView(context);
		LinearLayout.LayoutParams params;

		if (width > 0) {
			// A positive width becomes a weight with zero base width, so two buttons of width 1
			// share a row equally.
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, width);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		if (alignment == ChildAlignment.Center) {
			// Center replaces whatever the width chose, so the width is ignored here.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		if (alignment == ChildAlignment.Padding) {
			// The host's margin is taken in dp and converted to pixels on both sides; other
			// alignments get no margins.
			params.setMargins(DisplayUtils.dipToPixels(this.layoutHost.getXMarginForChildren(), context), 0, DisplayUtils.dipToPixels(this.layoutHost.getXMarginForChildren(), context), 0);
		}

		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The params must be set before the background, so the overridden setBackgroundDrawable
		// finds them and sizes the height.
		setLayoutParams(params);

		setGravity(Gravity.CENTER);
		setBackgroundDrawable(StorageUtils.loadDrawable(context, "button.png"));
		// setButtonSidePadding applies a new sidePadding the same way.
		setPadding(DisplayUtils.dipToPixels(sidePadding,context), 0, DisplayUtils.dipToPixels(sidePadding,context), 0);
		label.setTextSize(16);
		label.setTextColor(ColorUtils.parseColor(this.settings.getString("ButtonTextColor", "#ffffff")));
		label.setTypeface(null, Typeface.BOLD);
		label.setGravity(Gravity.CENTER);
		addView(label);

	}

	/**
	 * Sets the height to the drawable's bounds height; a null drawable or missing params leaves
	 * the height as it is.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable drawable) {
		super.setBackgroundDrawable(drawable);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (drawable != null && layoutParams != null) {
			layoutParams.height = DisplayUtils.getDrawableBounds(drawable).height();
			setLayoutParams(layoutParams);
		}
	}

	private void initTouchListener() {
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					pressedBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					pressed = true;
					applyPressedFilter();
				} else if (action == MotionEvent.ACTION_UP) {
					releasePressed();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					resetHighlight();
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Event coordinates are relative to the view, so adding left and top moves
					// them into parent coordinates: left 100 plus x 30 gives 130.
					int x = view.getLeft() + (int) event.getX();
					int y = view.getTop() + (int) event.getY();
					// After leaving the bounds the tint is cleared at once, so a later ACTION_UP
					// finds pressed false and does nothing.
					if (!pressedBounds.contains(x, y)) {
						pressed = false;
						resetHighlight();
					}
				}
				return false;
			}
		});
	}

	private void applyPressedFilter() {
		if (getBackground() != null)
			getBackground().setColorFilter(getResources().getColor(R.color.selected_btn_gray), highlightMode);
	}

	@SuppressWarnings("deprecation")
	private void releasePressed() {
		// Unlike resetHighlight, this clears the tint only while the touch is still counted as
		// pressed.
		if (pressed && getBackground() != null)
			getBackground().setColorFilter(getResources().getColor(R.color.transparent), highlightMode);
	}

	private void resetHighlight() {
		if (getBackground() != null)
			getBackground().setColorFilter(getResources().getColor(R.color.transparent), highlightMode);
	}

	@SuppressWarnings("deprecation")
	public void setBackgroundDrawableByFilename(String filename) {
		Drawable drawable = StorageUtils.loadDrawable(context, filename);
		// Both branches set the same drawable; only the API used differs by platform version.
		if (AppConfig.isJellyBeanOrNewer) {
			setBackground(drawable);
		} else {
			this.setBackgroundDrawable(drawable);
		}
	}

	public void setButtonSidePadding(int padding) {
		this.sidePadding = padding;
		setPadding(DisplayUtils.dipToPixels(sidePadding,context), 0, DisplayUtils.dipToPixels(sidePadding,context), 0);
	}

	public void setIconDrawable(String imageFileName) {
		// setCompoundDrawables uses the bounds already set on the drawable, so they are set from
		// its measured size before it is attached on the left, 10 px from the text.
		iconDrawable = StorageUtils.loadDrawable(context, imageFileName);
		Rect bounds = DisplayUtils.getDrawableBounds(iconDrawable);
		iconDrawable.setBounds(0, 0, bounds.width(), bounds.height());
		label.setCompoundDrawables(iconDrawable, null, null, null);
		label.setCompoundDrawablePadding(10);
	}

	public void setText(String title) {
		this.label.setText(title);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}
}
