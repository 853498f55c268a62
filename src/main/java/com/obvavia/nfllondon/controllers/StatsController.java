/*
 * Builds a vertical column of TextViews, all in one text color read from settings. It adds each
 * non-empty detail info string in order, then an average rating line and a vote count line, each
 * only when its value is above zero.
 */
package com.obvavia.nfllondon.controllers;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * The subheading of a detail: its info lines, then its average rating and vote count when it has
 * any.
 */
public class StatsController extends LinearLayout {

	public StatsController(Context context, String[] detailInfo, double averageRating, double totalVotes, AppSettings settings, String settingsPrefix) {
		super(context);
		setOrientation(VERTICAL);
		// For a prefix such as "Vendor" the key "VendorDetailTextColor" is read first, then the
		// shared "DetailTextColor", then the literal default.
		int color = ColorUtils.parseColor(settings.getString(settingsPrefix + "DetailTextColor", settings.getString("DetailTextColor", "FF40FF00")));

		if (detailInfo != null) {
			for (String info : detailInfo) {
				if (!StringUtils.isEmpty(info)) {
					addLine(info, color);
				}
			}
		}
		if (averageRating > 0d) {
			addLine(context.getString(R.string.detail_average_rating, averageRating), color);
		}
		if (totalVotes > 0d) {
			// The cast truncates the count, so a total of 12.0 becomes 12.
			addLine(context.getString(R.string.detail_total_votes, (long) totalVotes), color);
		}
	}

	private void addLine(String text, int color) {
		TextView line = new TextView(getContext());
		line.setText(text);
		line.setTextColor(color);
		addView(line);
	}
}
