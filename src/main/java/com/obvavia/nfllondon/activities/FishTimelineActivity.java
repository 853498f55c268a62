package com.obvavia.nfllondon.activities;

import android.os.Bundle;

import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.fragments.FishTimelineFragment;
import com.obvavia.nfllondon.types.ActionType;

/**
 * The user's photo timeline ("My Photos"), opened by the Timeline action; it shows a
 * FishTimelineFragment titled by the page title it is given.
 */
public class FishTimelineActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("com.obvavia.pagetitle"));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FishTimelineFragment()).commit();
		}
	}

	/** The menu item that opened this screen. */
	public int getMenuItemId() {
		return getIntent().getIntExtra("com.seedlabs.current_menu_id", -1);
	}

	public void openInstancePicker() {
		Dispatcher.dispatch(this, this, getSettings(), getSupportFragmentManager(), "",
				"content://" + getPackageName() + "/" + ActionType.ChangeInstance.getCode() + "?json={}");
	}
}
