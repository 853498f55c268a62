package com.obvavia.nfllondon.controllers.listeners;

import android.view.View;

/**
 * Told by a detail control when the user changed the item's data through it (a vote...).
 */
public interface ControlListener {
	void onControlChanged(View control);
}
