/*
 * Loads rows through a support LoaderManager and shows each one as a tappable TextView. load
 * records the list type, index and listener and then starts a loader. onCreateLoader builds a
 * CursorLoader from getListUri, getProjection and getSortOrder, the three hooks that subclasses
 * override. onLoadFinished rebuilds the rows and reports the row count, and each row's click
 * listener keeps the loaded cursor and its position. A tap collects every row's _id so the
 * dispatched detail URI carries the whole list.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.ControlController;
import com.obvavia.nfllondon.dispatch.ActionUris;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.fragments.DataDetailFragment;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.QueryHelper;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * A list related to the detail item: its children of one data type (a custom list is the whole
 * list of that number). A row opens the child's detail, paging through the list.
 */
public class ListControlView extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {

	protected final AppSettings settings;
	protected final String docUri;
	protected final long parentId;
	protected final DataType parentType;
	/**
	 * Set by load rather than the constructor; getListUri and getProjection read them, so load
	 * must run before the loader builds its query.
	 */
	protected DataType listType;
	protected int listIndex;
	private ControlController.ListLoaderListener listener;

	public ListControlView(Context context, AppSettings settings, String docUri, long parentId, DataType parentType, int parentIndex, String title) {
		super(context);
		setOrientation(VERTICAL);
		this.settings = settings;
		this.docUri = docUri;
		this.parentId = parentId;
		this.parentType = parentType;
	}

	/**
	 * Loads the rows through the loader manager; the loader id folds the list index in, so two
	 * lists of one type don't share a loader.
	 */
	public void load(LoaderManager loaderManager, DataDetailFragment.LoaderId loaderId, int typeIndex, ControlController.ListLoaderListener listener) {
		this.listType = DataDetailFragment.LoaderId.toDataType(loaderId);
		this.listIndex = typeIndex;
		this.listener = listener;
		// A loader id of 3 with typeIndex 2 gives 302, which keeps ids apart only while typeIndex
		// stays below 100; if a loader with the same id already exists, initLoader reuses it and
		// its data.
		loaderManager.initLoader(loaderId.getId() * 100 + typeIndex, null, this);
	}

	protected String getListUri() {
		long instanceId = DefaultInstances.getInstanceId(settings);
		// A List type is addressed by instance and index alone, while any other type also gets
		// parentType and parentId.
		if (listType == DataType.List) {
			return getResources().getString(R.string.detail_list_uri, docUri, instanceId, listType, listIndex);
		}
		return getResources().getString(R.string.detail_embedded_list_uri, docUri, instanceId, listType, listIndex, parentType, parentId);
	}

	protected String[] getProjection() {
		String table = QueryHelper.getTableName(listType);
		// Table-qualified columns are aliased to the plain names that the row builder and the
		// click handler look up.
		return new String[] { table + "._id AS _id", table + ".Name AS Name", table + ".Subtitle AS Subtitle" };
	}

	protected String getSortOrder() {
		// A null order leaves the sorting to the content provider.
		return null;
	}

	protected void onRowClicked(Cursor cursor, int position) {
		int[] ids = new int[cursor.getCount()];
		// The loop stops when moveToPosition returns false past the last row; because the array is
		// sized by getCount, every slot gets filled.
		for (int i = 0; cursor.moveToPosition(i); i++) {
			ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		// The id loop leaves the cursor past the end, so it has to be moved back to the tapped row
		// before its fields are read.
		cursor.moveToPosition(position);
		String uri = ActionUris.buildDetailUri(getContext().getPackageName(), cursor.getInt(cursor.getColumnIndex("_id")), listType, listIndex, ids);
		Dispatcher.dispatch((Activity) getContext(), getContext(), settings, null, cursor.getString(cursor.getColumnIndex("Name")), uri);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getContext(), Uri.parse(getListUri()), getProjection(), null, null, getSortOrder());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		removeAllViews();
		// Rows use the event-wide DetailTextColor, not a data type's own colour.
		int color = ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00"));
		for (int position = 0; cursor.moveToPosition(position); position++) {
			TextView row = new TextView(getContext());
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			int subtitleIndex = cursor.getColumnIndex("Subtitle");
			// getColumnIndex returns -1 for a column that is not in the projection, and the
			// subtitle is then null.
			String subtitle = subtitleIndex < 0 ? null : cursor.getString(subtitleIndex);
			// A name Foo with subtitle Bar shows on two lines, while a null or empty subtitle
			// shows Foo alone.
			row.setText(StringUtils.isEmpty(subtitle) ? name : name + "\n" + subtitle);
			row.setTextColor(color);
			row.setTextSize(16);
			row.setPadding(0, 12, 0, 12);
			// Copied into a final local for the anonymous listener, since position keeps changing
			// as the loop runs.
			final int rowPosition = position;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClicked(cursor, rowPosition);
				}
			});
			addView(row);
		}
		if (listener != null) {
			// Runs after the rows are added; an empty cursor reports 0.
			listener.onListLoaded(cursor.getCount());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Removes the rows, whose click listeners still hold the cursor the loader is resetting.
		removeAllViews();
	}
}
