package com.obvavia.nfllondon.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager of one fragment per cursor row: createFragment gets the cursor moved to the page's row.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

	private final Cursor cursor;

	public CursorPagerAdapter(FragmentManager fm, Cursor cursor) {
		super(fm);
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		cursor.moveToPosition(position);
		return createFragment(cursor);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}
}
