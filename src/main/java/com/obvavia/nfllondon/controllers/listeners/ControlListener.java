package com.obvavia.nfllondon.controllers.listeners;

/**
 * A listener the detail fragment hands to its controls (DataDetailFragment.setControlListener).
 */
public interface ControlListener {
}
