/*
 * A button that shows one of a detail item's links, chosen by position, and opens it when tapped.
 * load records the position and listener and starts a CursorLoader. onCreateLoader queries the
 * item's links sorted by SortId, and onLoadFinished takes the row at that position for the label
 * and URL, falling back to a Visit label and the item's own link. The listener then learns whether
 * there is a link, and the click handler dispatches an open-URL action with whatever link holds at
 * that moment.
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
import android.widget.Button;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.ControlController;
import com.obvavia.nfllondon.dispatch.ActionUris;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.fragments.DataDetailFragment;
import com.obvavia.nfllondon.models.DetailItem;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * The one action of a static detail: a button that opens the item's link of the given index
 * (its links in order), or the item's own link when it has no such link.
 */
public class StaticDetailActionButton extends Button implements LoaderManager.LoaderCallbacks<Cursor> {

	private final AppSettings settings;
	private final DetailItem detailItem;
	/**
	 * Set by load. onLoadFinished calls it directly, so load must run before the loader delivers a
	 * cursor.
	 */
	private ControlController.ControlLoaderListener listener;
	private int linkIndex;
	private String link;

	public StaticDetailActionButton(Context context, BaseFragment.ImageFetcher imageFetcher, AppSettings settings, DetailItem detailItem) {
		super(context);
		this.settings = settings;
		this.detailItem = detailItem;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dispatcher.dispatch((Activity) getContext(), getContext(), StaticDetailActionButton.this.settings, null, getText().toString(),
						ActionUris.buildOpenUrlUri(getContext().getPackageName(), link));
			}
		});
	}

	public void load(LoaderManager loaderManager, DataDetailFragment.LoaderId loaderId, int typeIndex, ControlController.ControlLoaderListener listener) {
		this.listener = listener;
		// typeIndex is the link's position. With loader id 3 and index 2 the loader id below is
		// -302, which stays distinct per index while indexes stay under 100.
		this.linkIndex = typeIndex;
		// Negative, so the button never shares a loader with a list of the same links.
		loaderManager.initLoader(-(loaderId.getId() * 100 + typeIndex), null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.parse(getResources().getString(R.string.detail_links_uri, "content://" + getContext().getPackageName(), detailItem.id, detailItem.dataType));
		return new CursorLoader(getContext(), uri, new String[] { "Links._id AS _id", "Links.Name AS Name", "Links.URL AS URL" }, null, null, "Links.SortId ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// moveToPosition is false when the item has too few links, such as index 2 with two links,
		// and that leads to the fallback.
		if (cursor.moveToPosition(linkIndex)) {
			setText(cursor.getString(cursor.getColumnIndex("Name")));
			link = cursor.getString(cursor.getColumnIndex("URL"));
		} else {
			setText(R.string.detail_visit);
			link = detailItem.link;
		}
		// Reports true only when the chosen link is non-empty.
		listener.onControlLoaded(!StringUtils.isEmpty(link));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is being released, so the link read from it is dropped until the next
		// onLoadFinished.
		link = null;
	}
}
