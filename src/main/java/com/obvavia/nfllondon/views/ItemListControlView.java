/*
 * Narrows ListControlView to the item's links by overriding the URI, projection and sort order
 * that the base class's CursorLoader uses, and makes a row tap open the row's URL instead of a
 * child detail.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.dispatch.ActionUris;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;

/**
 * The links of the detail item, in their order; a row opens its link.
 */
public class ItemListControlView extends ListControlView {

	public ItemListControlView(Context context, AppSettings settings, String docUri, long parentId, DataType parentType, int parentIndex, String title) {
		super(context, settings, docUri, parentId, parentType, parentIndex, title);
	}

	@Override
	protected String getListUri() {
		// Formats detail_links_uri with docUri, parentId and parentType; unlike the base class, it
		// adds no instance id or list index.
		return getResources().getString(R.string.detail_links_uri, docUri, parentId, parentType);
	}

	@Override
	protected String[] getProjection() {
		// No Subtitle column is selected, so the base class finds its index as -1 and shows each
		// row's name alone.
		return new String[] { "Links._id AS _id", "Links.Name AS Name", "Links.URL AS URL" };
	}

	@Override
	protected String getSortOrder() {
		return "Links.SortId ASC";
	}

	@Override
	protected void onRowClicked(Cursor cursor, int position) {
		// Moves to the tapped row before reading its Name and URL.
		cursor.moveToPosition(position);
		String name = cursor.getString(cursor.getColumnIndex("Name"));
		Dispatcher.dispatch((Activity) getContext(), getContext(), settings, null, name,
				ActionUris.buildOpenUrlUri(getContext().getPackageName(), cursor.getString(cursor.getColumnIndex("URL"))));
	}
}
