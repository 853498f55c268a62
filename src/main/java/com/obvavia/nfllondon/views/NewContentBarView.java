package com.obvavia.nfllondon.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obvavia.nfllondon.utils.AppSettings;

/**
 * A bar that appears over a feed when a download stores a new update stamp for the feed's event
 * ("<eventId>FeedinatorLastUpdate"); tapping it tells the listener to show the new content.
 */
public class NewContentBarView extends TextView {

	public interface Listener {
		void onShowNewContent();
	}

	private String updateKey;
	private final SharedPreferences.OnSharedPreferenceChangeListener updateListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// SharedPreferences reports a key only when its value changes
			if (updateKey.equals(key)) {
				setVisibility(View.VISIBLE);
				((View) getParent()).setVisibility(View.VISIBLE);
			}
		}
	};

	public NewContentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(final Listener listener, AppSettings settings, String feedTag, int eventId) {
		updateKey = eventId + "FeedinatorLastUpdate";
		setText("New " + feedTag + " content - tap to see it");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShowNewContent();
			}
		});
		settings.registerOnSharedPreferenceChangeListener(updateListener);
	}
}
