package com.obvavia.nfllondon.activities;

/**
 * A submenu: the menu item given as extra com.obvavia.submenuid as header, its children as rows.
 */
public class SubMenuActivity extends MainActivity {

	@Override
	protected void showMenu(long menuItemId) {
		super.showMenu(getIntent().getLongExtra("com.obvavia.submenuid", menuItemId));
	}

	@Override
	protected void showFrontPage() {
	}

	@Override
	protected boolean showsHomeUp() {
		return true;
	}
}
