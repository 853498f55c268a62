/*
 * Shows a submenu as a list of menu items, headed by the parent item's skin image or, failing
 * that, its name. onActivityCreated reads the item id, builds the skin path pattern, styles the
 * list, sizes the optional scroll indicators from skin images, adds a footer spacer and starts
 * loader 2. Loader 2 fetches the parent item; its result adds the header once and restarts loader
 * 1, which fetches the child items and attaches a MenuAdapter. Taps arriving through the list or
 * through the adapter's click listener send analytics for the row's Name and pass Name and Custom
 * to Dispatcher. Scrolling fades the indicators by list position.
 */
package com.obvavia.nfllondon.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.AppConfig;
import com.obvavia.nfllondon.adapters.MenuAdapter;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.drawables.LogoImageView;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SubmenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Null until loader 1 delivers at least one row; onLoaderReset returns early while it is null.
	 */
	private MenuAdapter	menuAdapter;
	/**
	 * Parent menu item id from the arguments; both loader queries use it, so it is read before any
	 * loader starts.
	 */
	private long		itemId;
	/**
	 * Format string with one %1$s slot for a file name inside the current skin folder.
	 */
	private String		skinPathPattern;
	/**
	 * Both indicators stay null when AppConfig.showScrollIndicators is false, so every use checks
	 * for null.
	 */
	private LogoImageView	topIndicator;
	private LogoImageView	bottomIndicator;
	private ListView	listView;

	/**
	 * No-argument constructor the framework uses when it recreates the fragment; the arguments
	 * bundle is restored alongside it.
	 */
	public SubmenuFragment() {
	}

	public SubmenuFragment(long id) {
		// Kept in the arguments, so a fragment the system recreates shows the same item.
		Bundle args = new Bundle();
		args.putLong("com.obvavia.submenuid", id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view is inserted at index 0, so views declared in submenu_fragment draw on top
		// of it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout fragmentLayout = (RelativeLayout) inflater.inflate(R.layout.submenu_fragment, container, false);
		fragmentLayout.addView(view, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return fragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		itemId = getArguments().getLong("com.obvavia.submenuid");
		final Resources res = getResources();
		File externalDir = StorageUtils.getStorageDir(getActivity(), "skins", false, true);
		// For a skin named dark the pattern becomes <skins dir>/dark/%1$s, and formatting it with
		// ind_scroll_up.png gives the full image path.
		skinPathPattern = externalDir.getPath()+"/"+AppSettings.getSkinName(getActivity())+"/%1$s";
		listView = getListView();
		// Transparent divider, selector and cache hint leave only the divider height as a gap
		// between rows.
		listView.setDivider(new ColorDrawable(res.getColor(android.R.color.transparent)));
		listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.instance_selector_list_divider));
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(res.getColor(android.R.color.transparent));
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		if(AppConfig.showScrollIndicators) {
			topIndicator = (LogoImageView) getView().findViewById(R.id.list_gradient_top);
			bottomIndicator = (LogoImageView) getView().findViewById(R.id.list_gradient_bottom);
		}
		
		if (topIndicator != null) {
			// inJustDecodeBounds reads only the PNG's size without allocating a bitmap; its
			// height, converted by DisplayUtils.toDisplayPixels, sets the indicator's height. Any
			// IOException, such as a missing file, leaves the indicator invisible but still in the
			// layout.
			try {
				String path = String.format(getSkinPath(), "ind_scroll_up.png");
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(path);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toDisplayPixels(
						options.outHeight, getActivity()));
				topIndicator.setLayoutParams(params);
				topIndicator.setImageDrawable(new BitmapDrawable(getResources(), path));
				topIndicator.setVisibility(View.VISIBLE);
			}
			catch (IOException ex) {
				topIndicator.setVisibility(View.INVISIBLE);
			}
		}
		if (bottomIndicator != null) {
			try {
				// Sized the same way as the top indicator, plus a rule pinning it to the bottom of
				// the parent.
				String path = String.format(getSkinPath(), "ind_scroll_down.png");
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(path);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toDisplayPixels(
						options.outHeight, getActivity()));
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottomIndicator.setLayoutParams(params);
				bottomIndicator.setImageDrawable(new BitmapDrawable(getResources(), path));
				bottomIndicator.setVisibility(View.VISIBLE);
			}
			catch (IOException ex) {
				bottomIndicator.setVisibility(View.INVISIBLE);
			}
		}

		View paddingView = new View(getActivity());
		// Spacer 15 raw pixels tall, not dp, so the last row does not sit flush with the bottom
		// edge. false keeps it unselectable, so tapping it triggers no item click.
		paddingView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 15));
		listView.addFooterView(paddingView, null, false);

		// Only loader 2, the parent item, starts here; loader 1 starts from its result, so the
		// header is added before the adapter is set.
		getLoaderManager().restartLoader(2, null, this);
	}
	
	/**
	 * Sends one event with category Menu, action Touch and the given label.
	 */
	private void trackTouch(String label)
	{
		com.google.b.a.a.b.b().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Touch").setLabel(label).build());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// pass along the data
		Cursor selectedItem = (Cursor) listView.getAdapter().getItem(position);
		
		// The position counts header rows, so getItem on the list's own adapter returns the cursor
		// moved to the tapped menu row.
		Map<String, String> map = new HashMap<String, String>();
		// The Flurry event carries the item's Name and the FishID setting, which is empty when
		// unset; false logs it as an untimed event.
		map.put("item", selectedItem.getString(selectedItem.getColumnIndex("Name")));
		map.put("FID", getSettings().getString("FishID", ""));
		FlurryAgent.logEvent("Menu Touch", map, false);
		
		trackTouch(selectedItem.getString(selectedItem.getColumnIndex("Name")));
		
		// Dispatcher chooses where to navigate from the item's Name and Custom columns.
		Dispatcher.dispatch(getActivity(), getActivity(), getSettings(), getFragmentManager(), selectedItem.getString(selectedItem.getColumnIndex("Name")), selectedItem.getString(selectedItem.getColumnIndex("Custom")));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// total includes the header and footer rows; when every row fits on screen, both
		// indicators are fully transparent.
		if (total > visible) {
			float firstPos = listView.getFirstVisiblePosition();
			float lastPos = listView.getLastVisiblePosition();
			// Top indicator opacity is first visible position over a tenth of the total. With 50
			// rows, alphaDiff is 5 and position 2 gives 0.4. Bottom indicator opacity with total 50,
			// last 44 and visible 6 is 1.0; with last 49 it is about 0.17.
			float alphaDiff = (float) (total / 10.0);
			if (bottomIndicator != null)
				bottomIndicator.setAlpha((total - lastPos) / visible);
			if (topIndicator != null)
				topIndicator.setAlpha(firstPos / alphaDiff);
		}
		else {
			if (bottomIndicator != null)
				bottomIndicator.setAlpha(0.0F);
			if (topIndicator != null)
				topIndicator.setAlpha(0.0F);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		final Resources resources = getResources();
		Loader<Cursor> cursorLoader = null;
		// Loader 1 queries the child items of itemId under the instance id from DefaultInstances.
		if (loaderId == 1) {
			final Uri cursorUri = Uri.parse(String.format(resources.getString(R.string.menuitems_submenu_uri), getActivity().getPackageName(),
					DefaultInstances.getInstanceId(getSettings()), itemId));
			final String sort = resources.getString(R.string.menuitems_submenu_sort);
			cursorLoader = new CursorLoader(getActivity(), cursorUri, resources.getStringArray(R.array.menuitems_projection), null, null,
					sort);
		} else {
			// Any other id (only 2 is started) queries the menu items of the Selected_InstanceID
			// setting, or -1 if unset, and keeps the single row whose _id is itemId; itemId 42
			// gives the selection MenuItems._id = 42.
			final Uri cursorUri = Uri.parse(String.format(resources.getString(R.string.menuitems_uri), getActivity().getPackageName(), getSettings()
					.getLong("Selected_InstanceID", -1l)));
			final String selection = String.format("MenuItems._id = %1$s", itemId);
			final String sort = resources.getString(R.string.menuitems_sort);
			cursorLoader = new CursorLoader(getActivity(), cursorUri, resources.getStringArray(R.array.menuitems_projection), selection,
					null, sort);
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The list should now be shown.
		if (loader.getId() == 1) {
			// With no rows, the adapter is never set and setListShown(true) is not called.
			if (data.moveToFirst()) {
				menuAdapter = new MenuAdapter(getActivity(), data, getSettings());
				// The adapter gets the skin path pattern and this fragment as its click listener,
				// so onClick handles taps on its views.
				menuAdapter.setSkinPath(getSkinPath());
				menuAdapter.setClickListener(this);
				listView.setAdapter(menuAdapter);
				setListShown(true);
			}
		}
		if(loader.getId() == 2){
			// header: the item's image if the skin has it, otherwise its name. A later delivery keeps
			// the header already added.
			if (listView.getHeaderViewsCount() == 0 && data.moveToFirst()) {
				try {
					ImageView image = new ImageView(getActivity());
					// The header image file is named by the item's Image column inside the skin
					// folder; only its bounds are decoded to size the view.
					String path = String.format(getSkinPath(), data.getString(data.getColumnIndex("Image")));
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					FileInputStream in = new FileInputStream(path);
					BitmapFactory.decodeStream(in, null, options);
					in.close();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.toDisplayPixels(options.outWidth, getActivity()), DisplayUtils.toDisplayPixels(options.outHeight, getActivity()));
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					image.setLayoutParams(params);
					image.setImageDrawable(new BitmapDrawable(getResources(), path));
					image.setVisibility(View.VISIBLE);

					LinearLayout imageHolder = new LinearLayout(getActivity());
					// Holder height is the image height plus 10 raw pixels, matching the 10-pixel
					// top padding so the image is not clipped.
					AbsListView.LayoutParams headerParams = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toDisplayPixels( options.outHeight, getActivity()) + 10);
					imageHolder.addView(image);
					imageHolder.setGravity(Gravity.CENTER_HORIZONTAL);
					imageHolder.setPadding(0, 10, 0, 0);
					imageHolder.setLayoutParams(headerParams);
					// false keeps the header unselectable, so tapping it triggers no item click.
					listView.addHeaderView(imageHolder, null, false);
				}
				catch (IOException ex) {
					// Any IOException, such as no image file for this skin, falls back to a bold
					// 26sp text header of the item's Name. It is coloured from the
					// DetailTitleTextColor setting (default ff000000) and limited to two lines
					// ending in an ellipsis.
					TextView text = new TextView(getActivity());
					text.setText(data.getString(data.getColumnIndex("Name")));
					text.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "ff000000")));
					text.setTextSize(26);
					text.setTypeface(null, Typeface.BOLD);
					text.setGravity(Gravity.CENTER_HORIZONTAL);
					text.setPadding(20, 20, 20, 5);
					text.setMaxLines(2);
					text.setEllipsize(TextUtils.TruncateAt.END);
					listView.addHeaderView(text, null, false);
				}
			}
			// Loader 1 restarts on every delivery of loader 2, even when the parent row was not
			// found.
			getLoaderManager().restartLoader(1, null, this);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Before loader 1 has produced an adapter, there is no cursor to release.
		if (menuAdapter == null)
			return;
		Cursor toClose = menuAdapter.getCursor();
		if (toClose != null)
			toClose.close();
		menuAdapter.changeCursor(null);
	}

	/**
	 * Null until onActivityCreated has run.
	 */
	private String getSkinPath() {
		return skinPathPattern;
	}

	@Override
	public void onClick(View v) {
		//must offset by the header, if any, since the listview adapter doesnt think about it
		int clickedItem = (Integer) v.getTag();
		// pass along the data
		Cursor selectedItem = (Cursor) listView.getAdapter().getItem(clickedItem + listView.getHeaderViewsCount());
		
		// Unlike onItemClick, this sends only the analytics hit and no Flurry event.
		trackTouch(selectedItem.getString(selectedItem.getColumnIndex("Name")));
		
		Dispatcher.dispatch(getActivity(), getActivity(), getSettings(), getFragmentManager(), selectedItem.getString(selectedItem.getColumnIndex("Name")), selectedItem.getString(selectedItem.getColumnIndex("Custom")));
	}
}
