package com.obvavia.nfllondon.activities;

import android.os.Bundle;

import com.obvavia.nfllondon.EventApplication;

/**
 * A child app's main: the top-level menu of the current (child) event, whose settings are loaded
 * from its database. The user registered in the main app.
 */
public class SubMainActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventApplication.loadSettings(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isRegistered() {
		return true;
	}
}
