package com.obvavia.nfllondon.fragments;

import android.os.Bundle;
import android.view.View;

/**
 * Base of the feed screens: a layout of their own (not ListFragment's list content), the event the
 * feed belongs to and the skin's file paths.
 */
public class FeedBaseFragment extends BaseFragment {

	/** The feed layout has no android.R.id.list, so ListFragment's list lookup is skipped. */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void initViews(View view) {
		initializeView(view);
	}

	/** The event the feed belongs to (setting ClientEventID). */
	public int getEventId() {
		return getSettings().getInt("ClientEventID", 0);
	}

	/** A file of the current skin: a format with one slot for the file name. */
	public String getSkinDirectory() {
		return getImagePathFormat();
	}
}
