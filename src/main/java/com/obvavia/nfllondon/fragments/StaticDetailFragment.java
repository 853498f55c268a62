/*
 * Renders a detail screen whose controls are a fixed set built in code instead of read from data.
 * When the main loader delivers its cursor, the item is built from it and the host is notified.
 * The action bar title is then set from the item. Four control rows (image, action button, link
 * bar and description) are placed in a MatrixCursor and handed one by one to addControl.
 * newInstance stores the id and the layout in the arguments.
 */
package com.obvavia.nfllondon.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.StaticDataDetailActivity;
import com.obvavia.nfllondon.types.ContentType;

public class StaticDetailFragment extends DataDetailFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setExpandDescription(true);
	}

	@Override
	protected void addControls(final Cursor cursor) {
		// Assumes the host is a StaticDataDetailActivity whose custom action bar view holds the
		// title TextView, and that getDetailItem() is already set.
		final StaticDataDetailActivity activity = (StaticDataDetailActivity) getActivity();
		final TextView titleTextView = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title);
		titleTextView.setText(getDetailItem().title);
		final LinearLayout layout = (LinearLayout) getView().findViewById(R.id.detail_layout);
		// Cleared first so a second cursor delivery does not stack a second set of controls.
		layout.removeAllViews();
		final String[] columnNames = { BaseColumns._ID, "Title", "ControlType", "ControlTypeIndex", "DataType", "DataTypeIndex", "URI", "SortId",
				"Custom" };
		final MatrixCursor controlCursor = new MatrixCursor(columnNames);
		// counter fills _id and sortIndex fills SortId; both start at 1, so the four rows get ids
		// and sort values 1 to 4.
		int sortIndex = 1;
		int counter = 1;
		controlCursor.addRow(new Object[] { counter++, "Static Detail Image", ContentType.MainImage.getCode(), 0, getDataType(), getDataTypeIndex(), "",
				sortIndex++, "" });
		controlCursor.addRow(new Object[] { counter++, "Static Detail Action Button", ContentType.StaticDetailActionButton.getCode(), 0, getDataType(),
				getDataTypeIndex(), "", sortIndex++, "" });
		controlCursor
				.addRow(new Object[] { counter++, "Static Detail Link Bar", ContentType.SubmenuButtonBar.getCode(), 0, getDataType(), getDataTypeIndex(),
						"", sortIndex++, "" });
		// The description row has an empty title, and every row has an empty URI and Custom.
		controlCursor.addRow(new Object[] { counter++, "", ContentType.DescriptionText.getCode(), 0, getDataType(), getDataTypeIndex(), "", sortIndex++,
				"" });
		if (controlCursor.moveToFirst()) {
			do {
				addControl(controlCursor);
			} while (controlCursor.moveToNext());
		}
	}

	public static StaticDetailFragment newInstance(final long id) {
		StaticDetailFragment fragment = new StaticDetailFragment();
		final Bundle arguments = new Bundle();
		arguments.putLong("com.seedlabs.id", id);
		arguments.putInt("com.seedlabs.layout_id", R.layout.data_detail_fragment);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		final LoaderId loaderId = LoaderId.fromId(loader.getId());
		switch (loaderId) {
		case MainCursor:
			// detailItem is assigned before addControls runs, because addControls reads its title.
			detailItem = buildDetailItem(data);
			detailHost.onDetailLoaded();
			addControls(data);
			break;
		}
	}

}
