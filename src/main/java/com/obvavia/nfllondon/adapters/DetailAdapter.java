/*
 * Makes one plain TextView per cursor row. Its colour is set once when the view is created, and
 * the row's Title column is set on each bind.
 */
package com.obvavia.nfllondon.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.nfllondon.fragments.BaseFragment;

/**
 * Rows of detail data: a row's title ("Title") in the detail text colour.
 */
public class DetailAdapter extends CursorAdapter {

	private final int textColor;

	public DetailAdapter(Context context, Cursor cursor, int textColor, BaseFragment.ImageFetcher imageFetcher) {
		super(context, cursor, 0);
		this.textColor = textColor;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The colour is set only here, because bindView reuses views and changes just the text.
		TextView row = new TextView(context);
		row.setTextColor(textColor);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("Title")));
	}
}
