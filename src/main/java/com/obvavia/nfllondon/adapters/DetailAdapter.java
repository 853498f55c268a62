package com.obvavia.nfllondon.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.fragments.BaseFragment;

/**
 * Rows of detail data: a row's image ("MainImage") beside its title ("Title"), in the detail text
 * colour.
 */
public class DetailAdapter extends CursorAdapter {

	private final int textColor;
	private final BaseFragment.ImageFetcher imageFetcher;

	public DetailAdapter(Context context, Cursor cursor, int textColor, BaseFragment.ImageFetcher imageFetcher) {
		super(context, cursor, 0);
		this.textColor = textColor;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.addView(new ImageView(context));
		TextView title = new TextView(context);
		title.setTextColor(textColor);
		row.addView(title);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout row = (LinearLayout) view;
		int image = cursor.getColumnIndex("MainImage");
		if (image >= 0 && !cursor.isNull(image)) {
			imageFetcher.loadImage(cursor.getString(image), (ImageView) row.getChildAt(0));
		}
		int title = cursor.getColumnIndex("Title");
		((TextView) row.getChildAt(1)).setText(title < 0 ? null : cursor.getString(title));
	}
}
