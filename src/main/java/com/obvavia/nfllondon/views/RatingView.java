/*
 * Shows a five-star bar in whole-star steps with a totals line beneath it. The bar starts at the
 * user's stored rating. When the user changes it, the new value is written to the user data under
 * Rating through DisplayUtils.writeUserData, and the totals line is redrawn. The average passed in
 * never changes here, so only the user's part of the totals moves.
 */
package com.obvavia.nfllondon.views;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;

/**
 * The user's rating of the item (one to five stars), saved in the user data, and the item's
 * average rating.
 */
public class RatingView extends LinearLayout {

	private final double averageRating;
	private final TextView totals;

	public RatingView(Context context, AppSettings settings, BaseFragment.ImageFetcher imageFetcher, final long id, final DataType dataType, int dataTypeIndex, double rating, double averageRating) {
		super(context);
		setOrientation(VERTICAL);
		this.averageRating = averageRating;

		RatingBar stars = new RatingBar(context);
		stars.setNumStars(5);
		stars.setStepSize(1f);
		// The rating is set before the change listener is attached, so this first value is not
		// written back.
		stars.setRating((float) rating);
		addView(stars, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		totals = new TextView(context);
		totals.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		addView(totals);
		showTotals(rating);

		stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
				// Changes made from code are ignored, so only a user's own change is saved.
				if (fromUser) {
					ContentValues values = new ContentValues();
					values.put("Rating", newRating);
					DisplayUtils.writeUserData(getContext(), id, dataType, values);
					showTotals(newRating);
				}
			}
		});
	}

	private void showTotals(double rating) {
		// Formats detail_rating_totals with the fixed average first and the user's rating second.
		totals.setText(getResources().getString(R.string.detail_rating_totals, averageRating, rating));
	}
}
