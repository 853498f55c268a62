package com.obvavia.nfllondon.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.fragments.SubmenuFragment;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * The launcher: registers the user first (FishLoginActivity stores the FishID and comes back), then
 * shows the event's top-level menu and, over it, the front page that FirstMenuItemID names.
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
			showFrontPage();
		}
	}

	/** Dispatches the active menu item FirstMenuItemID names with its id, so it opens as the front page. */
	protected void showFrontPage() {
		int id = getSettings().getInt("FirstMenuItemID", 0);
		Cursor item = getContentResolver().query(Uri.parse(String.format(getString(R.string.menuitems_uri), getPackageName(),
				getSettings().getLong("Selected_InstanceID", -1L))), getResources().getStringArray(R.array.menuitems_projection),
				"MenuItems._id = ?", new String[] { String.valueOf(id) }, null);
		if (item != null) {
			if (item.moveToFirst()) {
				Dispatcher.dispatchAtIndex(this, this, getSettings(), getSupportFragmentManager(), item.getString(item.getColumnIndex("Name")),
						item.getString(item.getColumnIndex("Custom")), id);
			}
			item.close();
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
