/*
 * Opens one of the app's screens (a data list, a detail, a static detail or a card slider) from an
 * action and its UriParams payload, again doing all the work in the constructor. Each starter
 * reads its required keys and, on a JSONException, logs and returns false without launching.
 * Optional keys fall back to defaults. The starter then builds an explicit Intent naming an
 * activity class in the runtime package's "activities" subpackage. Keys read here match those
 * ActionUris writes, such as datatype, datatypeindex, id and pagingset.
 */
package com.obvavia.nfllondon.dispatch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StringUtils;

import org.json.JSONException;

public class ActivityLauncher {

	/**
	 * Only List, Detail, StaticDetail and CardSlider are handled. Any other action does nothing
	 * and logs nothing, and the starters' boolean results are discarded.
	 */
	public ActivityLauncher(Context context, AppSettings appSettings, String pageTitle, ActionType action, UriParams params, boolean isChildApp, int menuItemId) {
		if (action == ActionType.List) {
			startDataList(context, appSettings, pageTitle, params, isChildApp, menuItemId);
		} else if (action == ActionType.Detail) {
			startDetail(context, appSettings, pageTitle, params, isChildApp);
		} else if (action == ActionType.StaticDetail) {
			startDetailOrStatic(context, appSettings, pageTitle, params, isChildApp, true);
		} else if (action == ActionType.CardSlider) {
			startCardSlider(context, appSettings, pageTitle, params, isChildApp);
		}
	}

	private boolean startCardSlider(Context context, AppSettings appSettings, String pageTitle, UriParams params, boolean isChildApp) {
		String[] images;
		
		// images is required. With an unparsed payload getStringArray throws, so this returns
		// false instead of opening the slider.
		try {
			images = params.getStringArray("images");
		} catch (JSONException e) {
			Log.e("Dispatch","Missing necessary information in URI: images");
			return false;
		}
		
		String packageName = context.getPackageName();
		String activityTemplate = new StringBuilder(packageName).append(".activities.%1$s").toString();
		Intent intent = new Intent();
		intent.setClassName(packageName, String.format(activityTemplate, "CardSliderActivity"));
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.images", images);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return true;
	}
	
	private static boolean startDataList(Context context, AppSettings appSettings, String pageTitle, UriParams params, boolean isChildApp, int menuItemId) {
		DataType dataType;
		int index;
		String custom;
		int[] tags;
		int[] locations;
		int sortType;
		String favoritesOnly;
		long instanceId;

		try {
			// With an unparsed payload getInt returns -1 instead of throwing, so this catch is not
			// reached and fromCode receives -1.
			dataType = DataType.fromCode(params.getInt("datatype"));
		} catch (JSONException e) {
			Log.e("Dispatch","Missing necessary information in URI: datatype");
			return false;
		}
		
		try {
			index = params.getInt("datatypeindex");
		} catch (JSONException e) {
			Log.e("Dispatch","Missing necessary information in URI: datatypeindex");
			return false;
		}
		
		try {
			instanceId = params.getLong("instanceid");
		} catch (JSONException e) {
			instanceId = -1;
		}
		
		try {
			custom = params.getString("custom");
		} catch (JSONException e) {
			custom = "";
		}
		
		try {
			// Filter keys such as "filter.tags" are literal top-level names that contain a dot,
			// not nested objects.
			tags = params.getIntArray("filter.tags");
		} catch (JSONException e) {
			tags = new int[0];
		}
		
		try {
			locations = params.getIntArray("filter.locations");
		} catch (JSONException e) {
			locations = new int[0];
		}
		
		try {
			sortType = params.getInt("filter.sorttype");
		} catch (JSONException e) {
			// -1 marks a missing sort type; only positive values are passed on
			sortType = -1;
		}
		
		try {
			favoritesOnly = params.getString("filter.isfavorite");
		} catch (JSONException e) {
			favoritesOnly = "";
		}
		
		Intent intent = new Intent();
		String packageName = context.getPackageName();
		intent.setClassName(packageName, String.format(new StringBuilder(packageName).append(".activities.%1$s").toString(), "DataListActivity"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		
		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);


		intent.putExtra("com.seedlabs.activity_layout", com.obvavia.nfllondon.R.layout.data_list);
		intent.putExtra("com.seedlabs.list_type", dataType.getCode());
		intent.putExtra("com.seedlabs.generic_list_number", index);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		intent.putExtra("com.seedlabs.instance_id", instanceId);
		
		// Only the exact string "1" turns on favorites; any other value, "true" included, adds no
		// extra.
		if (!StringUtils.isNullOrEmpty(favoritesOnly)) {
			if (favoritesOnly.equals("1")) {
				intent.putExtra("com.seedlabs.filter.favoritesonly", true);
			}
		}
		
		// Optional extras are added only when they carry a value, so the receiving activity finds
		// no extra at all for an empty tag list, an unset sort type or an empty location list.
		if (tags.length > 0) {
			intent.putExtra("com.seedlabs.filter.tags", tags);
		}
		
		if (sortType > 0) {
			intent.putExtra("com.seedlabs.filter.sorttype", sortType);
		}
		
		if (locations.length > 0) {
			intent.putExtra("com.seedlabs.filter.locations", locations);
		}
		
		// The comparison ignores case, so "showmyschedule" also enables the schedule view.
		if(!StringUtils.isNullOrEmpty(custom) && custom.equalsIgnoreCase("showMySchedule")) { 
			intent.putExtra("com.seedlabs.show_myschedule", true);
		}
		
		context.startActivity(intent);
		return true;

	}

	/**
	 * Same as a StaticDetail launch except that the target is DataDetailActivity.
	 */
	public boolean startDetail(Context context, AppSettings appSettings, String pageTitle, UriParams params, boolean isChildApp) {
		return startDetailOrStatic(context, appSettings, pageTitle, params, isChildApp, false);
	}

	public boolean startDetailOrStatic(Context context, AppSettings appSettings, String pageTitle, UriParams params, boolean isChildApp, boolean isStatic) {
		long id;
		DataType dataType;
		int index;
		int[] pagingSet;
		long instanceId;

		// datatype and id share one try, so missing either one aborts the launch.
		try {
			dataType = DataType.fromCode(params.getInt("datatype"));
			id = params.getLong("id");
		} catch (JSONException e) {
			Log.e("Dispatch","Missing necessary information in URI: datatype or id");
			return false;
		}
		
		try {
			index = params.getInt("datatypeindex");
		} catch (JSONException e) {
			Log.e("Dispatch","Missing necessary information in URI: datatypeindex");
			return false;
		}
		
		try {
			pagingSet = params.getIntArray("pagingset");
		} catch (JSONException e) {
			pagingSet = new int[0];
		}
		
		try {
			instanceId = params.getLong("instanceid");
		} catch (JSONException e) {
			instanceId = -1;
		}

		String packageName = context.getPackageName();
		String activityTemplate = new StringBuilder(packageName).append(".activities.%1$s").toString();
		Intent intent = new Intent();
		if (isStatic) {
			intent.setClassName(packageName, String.format(activityTemplate, "StaticDataDetailActivity"));
		} else {
			intent.setClassName(packageName, String.format(activityTemplate, "DataDetailActivity"));
		}
		intent.putExtra("com.seedlabs.id", id);

		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.detail_type", dataType.getCode());
		intent.putExtra("com.seedlabs.generic_list_number", index);
		intent.putExtra("com.seedlabs.detail_fragment_layout", com.obvavia.nfllondon.R.layout.data_detail_fragment);
		
		intent.putExtra("com.seedlabs.instance_id", instanceId);

		// Paging needs at least two ids to move between: pagingset ["4"] disables it and sends no
		// set, while ["4","9"] enables it and passes both.
		if (pagingSet.length > 1) {
			intent.putExtra("com.seedlabs.pagingEnabled", true);
			intent.putExtra("com.seedlabs.pagingSet", pagingSet);
		} else {
			intent.putExtra("com.seedlabs.pagingEnabled", false);
		}

		// NEW_TASK lets the launch work from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

}
