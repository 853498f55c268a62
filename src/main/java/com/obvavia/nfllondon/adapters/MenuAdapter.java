/*
 * Binds menu cursor rows into FrameLayouts and rebuilds each row's single child on every bind. The
 * child is the skin image when that file exists, else the Name text. The position tag lets one
 * shared click listener tell which row was tapped.
 */
package com.obvavia.nfllondon.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.nfllondon.utils.AppSettings;

import java.io.File;

/**
 * Menu rows: the item's image from the skin, else its name. Each row is tagged with its cursor
 * position and reports taps to the click listener.
 */
public class MenuAdapter extends CursorAdapter {
	private String skinPath;
	private View.OnClickListener clickListener;

	public MenuAdapter(Context context, Cursor cursor, AppSettings settings) {
		super(context, cursor, false);
	}

	/** The skin file pattern, "<skins dir>/<skin>/%1$s". */
	public void setSkinPath(String skinPath) {
		// Must be set before any row binds, because bindView formats it with the Image column. For
		// example, "<skins>/<skin>/%1$s" with "home.png" gives "<skins>/<skin>/home.png".
		this.skinPath = skinPath;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new FrameLayout(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FrameLayout row = (FrameLayout) view;
		// Rows are reused, so the old child goes first; otherwise an image and a text could stack
		// in one row.
		row.removeAllViews();
		String image = cursor.getString(cursor.getColumnIndex("Image"));
		File imageFile = new File(String.format(skinPath, image));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		// False for a missing file or a directory, and the row then falls back to the Name text.
		if (imageFile.isFile()) {
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(new BitmapDrawable(context.getResources(), imageFile.getPath()));
			row.addView(imageView, params);
		} else {
			TextView text = new TextView(context);
			text.setText(cursor.getString(cursor.getColumnIndex("Name")));
			text.setTextSize(20);
			text.setPadding(20, 20, 20, 20);
			row.addView(text, params);
		}
		// An Integer cursor position, which the listener can use to move the cursor to the tapped
		// row.
		row.setTag(cursor.getPosition());
		row.setOnClickListener(clickListener);
	}
}
