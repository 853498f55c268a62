package com.obvavia.nfllondon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvavia.nfllondon.utils.AppSettings;

/**
 * A bar counting down to the event's start (setting CountDownDate, epoch seconds): days, hours,
 * minutes and seconds, updated every second while shown.
 */
public class CountdownView extends TextView {

	private long startMillis;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
			postDelayed(this, 1000);
		}
	};

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(AppSettings settings, int eventId) {
		startMillis = settings.getLong("CountDownDate", 0) * 1000;
		update();
	}

	private void update() {
		long left = Math.max(0, startMillis - System.currentTimeMillis()) / 1000;
		setText(String.format("%1$d days %2$02d:%3$02d:%4$02d", left / 86400, left / 3600 % 24, left / 60 % 60,
				left % 60));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
