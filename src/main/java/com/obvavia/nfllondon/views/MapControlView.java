/*
 * Shows the item's location text above a show-on-map label, and a tap dispatches a Map action that
 * passes the map name as filename. The location falls back to the map name when it is null or
 * empty. The click listener sits on the whole layout, so tapping either line opens the map.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.dispatch.UriParams;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * Where the item is: its place on the event map. A tap opens that map.
 */
public class MapControlView extends LinearLayout {

	public MapControlView(final Context context, final AppSettings settings, final FragmentManager manager, final String mapName, String mapLocation, boolean openOnTap) {
		super(context);
		setOrientation(VERTICAL);

		TextView location = new TextView(context);
		location.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		location.setText(StringUtils.isEmpty(mapLocation) ? mapName : mapLocation);
		addView(location);

		TextView open = new TextView(context);
		// Reuses the first line's parsed colour so both lines match.
		open.setTextColor(location.getCurrentTextColor());
		open.setText(R.string.detail_show_on_map);
		addView(open);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UriParams params = new UriParams();
				params.putString("filename", mapName);
				// The cast requires an Activity context, and the map name also serves as the
				// dispatched title.
				Dispatcher.dispatchAction((Activity) context, context, settings, manager, mapName, ActionType.Map, params);
			}
		});
	}
}
