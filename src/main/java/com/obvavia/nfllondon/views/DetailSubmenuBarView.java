/*
 * Builds a horizontal row of equal-width buttons from a bit-flag setting and dispatches an action
 * when one is tapped. load clears the bar, reads <prefix>ShareOptions and adds a button for each
 * set flag, then reports to the listener whether any button was added. Each button carries its
 * action and a UriParams holding one key, and a tap hands both to Dispatcher.dispatchAction along
 * with the button's label. The listener must be set before load, because load reads it only at its
 * end.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.ControlController;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.dispatch.UriParams;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.models.DetailItem;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.FlagUtil;
import com.obvavia.nfllondon.types.ShareOption;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * The detail's bar of link and share buttons, one for each share option the data type has on
 * ("<prefix>ShareOptions") that the item has what for: its site, sharing a status or a photo.
 */
public class DetailSubmenuBarView extends LinearLayout {

	private final AppSettings settings;
	private final String settingsPrefix;
	private final DetailItem detailItem;
	private ControlController.ControlLoaderListener listener;

	public DetailSubmenuBarView(Context context, BaseFragment.ImageFetcher imageFetcher, AppSettings settings, String settingsPrefix, DetailItem detailItem) {
		super(context);
		setOrientation(HORIZONTAL);
		this.settings = settings;
		this.settingsPrefix = settingsPrefix;
		this.detailItem = detailItem;
	}

	public void setOnControlLoadedListener(ControlController.ControlLoaderListener listener) {
		this.listener = listener;
	}

	/** Builds the buttons and tells the listener whether there is any. */
	public void load() {
		// Clearing first lets load run again without doubling the buttons.
		removeAllViews();
		// A missing setting gives 0, so no flag is set, the bar stays empty and the listener is
		// told false.
		int options = settings.getInt(settingsPrefix + "ShareOptions", 0);
		// The status and photo shares fall back to the title when shareText is null or empty.
		String message = StringUtils.isEmpty(detailItem.shareText) ? detailItem.title : detailItem.shareText;

		// The site button needs both the flag and a non-empty link, while the two share buttons
		// need only their flag.
		if (FlagUtil.hasFlag(options, ShareOption.GoToSite) && !StringUtils.isEmpty(detailItem.link)) {
			addButton(R.string.detail_go_to_site, ActionType.OpenURL, "url", detailItem.link);
		}
		if (FlagUtil.hasFlag(options, ShareOption.ShareStatus)) {
			addButton(R.string.detail_share_status, ActionType.ShareStatus, "message", message);
		}
		if (FlagUtil.hasFlag(options, ShareOption.SharePhoto)) {
			addButton(R.string.detail_share_photo, ActionType.SharePhoto, "message", message);
		}
		if (listener != null) {
			listener.onControlLoaded(getChildCount() > 0);
		}
	}

	private void addButton(final int text, final ActionType action, String key, String value) {
		final UriParams params = new UriParams();
		params.putString(key, value);
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the bar to be built with an Activity context; the label sent
				// along is the text of the button's string resource.
				Dispatcher.dispatchAction((Activity) getContext(), getContext(), settings, null, getResources().getString(text), action, params);
			}
		});
		// Width 0 with weight 1 splits the bar equally, so three buttons take a third each.
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
