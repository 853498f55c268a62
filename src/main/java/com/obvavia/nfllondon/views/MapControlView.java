package com.obvavia.nfllondon.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * Where the item is: its place on the event map. When it opens on tap, a tap opens that map.
 */
public class MapControlView extends LinearLayout {

	public MapControlView(final Context context, final AppSettings settings, final FragmentManager manager, final String mapName, String mapLocation, boolean openOnTap) {
		super(context);
		setOrientation(VERTICAL);

		TextView location = new TextView(context);
		location.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		location.setText(StringUtils.isEmpty(mapLocation) ? mapName : mapLocation);
		addView(location);

		if (openOnTap) {
			TextView open = new TextView(context);
			open.setTextColor(location.getCurrentTextColor());
			open.setText(R.string.detail_show_on_map);
			addView(open);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailActions.dispatch(context, settings, manager, mapName, DetailActions.uri(context, ActionType.Map, "filename", mapName));
				}
			});
		}
	}
}
