package com.obvavia.nfllondon.controllers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.views.ListControlView;

/**
 * Frames one detail control: a title bar (when there is a title) over the control. A control that
 * may be minimized folds with a tap on its title bar: to its minimized height when it has one
 * (then it starts minimized, and a "show more" bar unfolds content taller than that), else down
 * to the title bar. Controls that load their content show themselves once it is there.
 */
public class ControlController extends LinearLayout {

	/** Told by a control that loads its content whether it has any. */
	public interface ControlLoaderListener {
		void onControlLoaded(boolean hasContent);
	}

	/** Told by a list control how many rows it loaded. */
	public interface ListLoaderListener {
		void onListLoaded(int count);
	}

	private final boolean allowMinimize;
	private final int minimizedHeight;
	private final TextView moreView;
	private final FrameLayout body;
	private boolean minimized;
	private boolean overflows = true;

	public ControlController(Context context, View control, Integer minimizedHeight, boolean minimize, String title, AppSettings settings, ListControlView listControlView) {
		super(context);
		setOrientation(VERTICAL);
		this.allowMinimize = minimize;
		this.minimizedHeight = minimizedHeight == null ? 0 : DisplayUtils.dpToPx(minimizedHeight, context);

		int padding = DisplayUtils.dpToPx(8, context);
		TextView titleView = new TextView(context);
		titleView.setTextColor(ColorUtils.parseColor(settings.getString("DetailTitleTextColor", "FF000000")));
		titleView.setTextSize(18);
		titleView.setPadding(padding, padding, padding, padding / 2);
		titleView.setText(title);
		titleView.setVisibility(StringUtils.isEmpty(title) ? GONE : VISIBLE);
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowMinimize) {
					if (minimized) {
						expand();
					} else {
						minimize();
					}
				}
			}
		});
		addView(titleView);

		body = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				boolean tall = getMeasuredHeight() > ControlController.this.minimizedHeight;
				if (tall != overflows) {
					// the "show more" bar is only there for content taller than the minimized height
					overflows = tall;
					post(new Runnable() {
						@Override
						public void run() {
							showState();
						}
					});
				}
				if (minimized && tall) {
					setMeasuredDimension(getMeasuredWidth(), ControlController.this.minimizedHeight);
				}
			}
		};
		body.setPadding(padding, 0, padding, padding / 2);
		body.addView(control);
		addView(body);

		moreView = new TextView(context);
		moreView.setPadding(padding, 0, padding, padding);
		moreView.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (minimized) {
					expand();
				} else {
					minimize();
				}
			}
		});
		addView(moreView);

		if (allowMinimize && minimizedHeight != null) {
			minimize();
		} else {
			showState();
		}
	}

	public void expand() {
		minimized = false;
		showState();
	}

	private void minimize() {
		minimized = true;
		showState();
	}

	private void showState() {
		body.setVisibility(minimized && minimizedHeight == 0 ? GONE : VISIBLE);
		moreView.setVisibility(allowMinimize && minimizedHeight > 0 && overflows ? VISIBLE : GONE);
		moreView.setText(minimized ? R.string.detail_show_more : R.string.detail_show_less);
		body.requestLayout();
	}

	public ControlLoaderListener getControlLoaderListener() {
		return new ControlLoaderListener() {
			@Override
			public void onControlLoaded(boolean hasContent) {
				setVisibility(hasContent ? VISIBLE : GONE);
			}
		};
	}

	public ListLoaderListener getListLoaderListener() {
		return new ListLoaderListener() {
			@Override
			public void onListLoaded(int count) {
				setVisibility(count > 0 ? VISIBLE : GONE);
			}
		};
	}
}
