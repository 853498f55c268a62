package com.obvavia.nfllondon.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvavia.nfllondon.fragments.SubmenuFragment;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * The launcher: registers the user first (FishLoginActivity stores the FishID and comes back), then
 * shows the event's top-level menu.
 */
public class MainActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName(getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		if (!isRegistered()) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), String.format(getClassNameFormat(), "FishLoginActivity"));
			startActivity(intent);
			finish();
			return;
		}
		if (savedInstanceState == null) {
			showMenu(0);
		}
	}

	protected boolean isRegistered() {
		return !StringUtils.isEmpty(getSettings().getString("FishID", ""));
	}

	/** Shows the children of the menu item (0: the top level). */
	protected void showMenu(long menuItemId) {
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SubmenuFragment(menuItemId)).commit();
	}

	@Override
	protected boolean showsHomeUp() {
		return false;
	}
}
