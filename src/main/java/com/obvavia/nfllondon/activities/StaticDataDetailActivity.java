/*
 * Follows DataDetailActivity's flow but builds StaticDetailFragment through createFragment, and
 * replaces the action bar title with a custom view coloured from TitleColor. The fragment's
 * onDetailLoaded callback is forwarded to onDetailDataReady, so the menu is rebuilt once the
 * content is there.
 */
package com.obvavia.nfllondon.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.fragments.DataDetailFragment;
import com.obvavia.nfllondon.fragments.StaticDetailFragment;
import com.obvavia.nfllondon.utils.ColorUtils;

/**
 * The detail of static content (a StaticDetail action): a fixed set of controls, with the item's
 * title in the action bar.
 */
public class StaticDataDetailActivity extends DataDetailActivity implements BaseFragment.DetailHost {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate has set the standard title, which is then hidden in favor of
		// the custom view.
		getSupportActionBar().setCustomView(R.layout.detail_custom_action_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title))
				.setTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
	}

	@Override
	protected DataDetailFragment createFragment(long id) {
		return StaticDetailFragment.newInstance(id);
	}

	@Override
	public void onDetailLoaded() {
		onDetailDataReady();
	}
}
