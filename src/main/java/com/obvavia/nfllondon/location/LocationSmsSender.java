/*
 * Does all its work in the constructor. It scans the enabled providers for a last known fix and,
 * on the first non-null one, calls the callback at once. Otherwise it asks for one update, which
 * arrives on the main looper through onLocationChanged. The boolean the callback returns is
 * ignored.
 */
package com.obvavia.nfllondon.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obvavia.nfllondon.dispatch.UriParams;

/**
 * Takes the device's location from the LocationManager (the last known fix, else the next one) and
 * hands it to the callback that sends the SMS.
 */
public class LocationSmsSender implements LocationListener {

	public interface LocationSmsCallback {
		boolean sendSmsWithLocation(Context context, UriParams params, double longitude, double latitude);
	}

	private final Context context;
	private final UriParams params;
	private final LocationSmsCallback callback;

	public LocationSmsSender(Context context, UriParams params, LocationSmsCallback callback) {
		this.context = context;
		this.params = params;
		this.callback = callback;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) yields only enabled providers; the first one with a fix wins,
		// whatever the fix's age or accuracy.
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
				// Returning here means no live update is requested, so the callback runs once.
				return;
			}
		}
		// An empty Criteria lets the manager pick the provider, and the main looper makes
		// onLocationChanged run on the UI thread.
		manager.requestSingleUpdate(new Criteria(), this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location location) {
		// Longitude goes before latitude, matching the order in the callback's signature.
		callback.sendSmsWithLocation(context, params, location.getLongitude(), location.getLatitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
