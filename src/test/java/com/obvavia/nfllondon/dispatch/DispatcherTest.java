package com.obvavia.nfllondon.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3-5: dispatch of action URIs, with the Intents as written. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
	/**
	 * The action code fills %d and the raw, unencoded JSON fills %s.
	 */
	private static final String URI = "content://com.obvavia.nfllondon/%d?json=%s";
	private MainActivity activity;
	/**
	 * Records the activities started from the activity, read one at a time by the helpers below.
	 */
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		AppSettings.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("FishID", "77").commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		shadow = shadowOf(activity);
		// Clears starts from MainActivity's own setup so each test sees only its dispatches.
		shadow.clearNextStartedActivities();
	}

	private boolean dispatch(int code, String json) {
		// Every dispatch through this helper passes "Title" as the page title, which some checks
		// read back.
		boolean result = Dispatcher.dispatch(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "Title", String.format(URI, code, json));
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * Asserts the target class and returns the Intent so the caller can check its extras.
	 */
	private Intent started(String activityName) {
		Intent intent = shadow.getNextStartedActivity();
		assertEquals("com.obvavia.nfllondon.activities." + activityName, intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Email and SMS actions start ACTION_CHOOSER; this checks the chooser's title and returns the
	 * wrapped target Intent from EXTRA_INTENT.
	 */
	private Intent chooserTarget(String title) {
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Job 3: each route builds its Intent as written; screens with code here resolve to a registered activity. */
	@Test
	public void routesActionsToTheirScreens() {
		assertTrue(dispatch(26, "{}"));
		// A non-null resolveActivity shows that RawMediaPlayerActivity is registered, not just
		// named in the Intent.
		assertNotNull(activity.getPackageManager().resolveActivity(started("RawMediaPlayerActivity"), 0));
		dispatch(5, "{}");
		assertEquals("Title", started("QRCodeSliderActivity").getStringExtra("com.seedlabs.pagetitle"));
		dispatch(32, "{\"id\":\"3\"}");
		assertEquals(3L, started("SubMenuActivity").getLongExtra("com.obvavia.submenuid", 0));
		// With datatype 20 and index 0, the static detail gets id 1 and the data_detail_fragment
		// layout.
		dispatch(36, "{\"id\":\"1\",\"datatype\":\"20\",\"datatypeindex\":\"0\",\"pagingset\":[]}");
		Intent detail = started("StaticDataDetailActivity");
		assertEquals(1L, detail.getLongExtra("com.seedlabs.id", 0));
		assertEquals(R.layout.data_detail_fragment, detail.getIntExtra("com.seedlabs.detail_fragment_layout", 0));
		// Called directly to pass "My Photos" as the title, which the timeline then receives.
		Dispatcher.dispatch(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "My Photos", String.format(URI, 34, "{}"));
		Intent timeline = started("FishTimelineActivity");
		assertEquals(1L, timeline.getLongExtra("com.obvavia.instance_id", 0));
		assertEquals("My Photos", timeline.getStringExtra("com.obvavia.pagetitle"));
		dispatch(25, "{\"id\":\"3\",\"feedgroupid\":\"7\"}");
		// The slideshow is started for a result with request code 1001, and its file URI path
		// holds the payload's feedgroupid 7 followed by id 3.
		ShadowActivity.IntentForResult slideshow = shadow.getNextStartedActivityForResult();
		assertEquals(1001, slideshow.requestCode);
		assertTrue(slideshow.intent.getStringExtra("com.seedlabs.fileuri").endsWith("/events/42/feeds/Feedinator/7/3/feed.json"));
		// targets with no code here still get their Intent
		dispatch(1, "{\"datatype\":\"2\",\"datatypeindex\":\"1\",\"filter.isfavorite\":\"1\"}");
		Intent list = started("DataListActivity");
		assertEquals(R.layout.data_list, list.getIntExtra("com.seedlabs.activity_layout", 0));
		assertTrue(list.getBooleanExtra("com.seedlabs.filter.favoritesonly", false));
		// dispatchAction takes the ActionType directly, skipping URI parsing; empty UriParams are
		// enough for the event info list.
		Dispatcher.dispatchAction(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "Info", ActionType.EventInfoList, new UriParams());
		assertEquals("Info", started("EventInfoActivity").getStringExtra("com.seedlabs.pagetitle"));
	}

	/** A non-numeric action, a URI without path, a missing required key: nothing is started. */
	@Test
	public void rejectsUrisWithoutAnAction() {
		// A non-numeric action and a URI without a path both return false. Action 32 without its
		// id still parses and returns true.
		assertFalse(Dispatcher.dispatch(activity, activity, activity.getSettings(), null, "", "content://com.obvavia.nfllondon/abc?json={}"));
		assertFalse(Dispatcher.dispatch(activity, activity, activity.getSettings(), null, "", "content://com.obvavia.nfllondon"));
		assertTrue(dispatch(32, "{}"));
		// dispatchAction routes StaticDetail to the activity dispatcher, which has no case for it
		Dispatcher.dispatchAction(activity, activity, activity.getSettings(), null, "", ActionType.StaticDetail, new UriParams("json={\"id\":\"1\",\"datatype\":\"20\",\"datatypeindex\":\"0\"}"));
		assertNull(shadow.getNextStartedActivity());
	}

	/** Job 4: phone, email and SMS actions. */
	@Test
	public void phoneEmailAndSms() {
		// Action 6 shows an alert whose message is the number. Only tapping the positive button
		// starts ACTION_DIAL with a tel: URI, and the looper must be idled after the click for the
		// start to be recorded.
		dispatch(6, "{\"phonenum\":\"+441234\"}");
		DialogFragment phone = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("+441234", ((TextView) phone.getDialog().findViewById(android.R.id.message)).getText().toString());
		((android.app.AlertDialog) phone.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+441234", dial.getDataString());

		// The address becomes a mailto: URI, and the subject and message become the subject and
		// text extras.
		dispatch(18, "{\"email\":\"a@b.c\",\"subject\":\"S\",\"message\":\"M\"}");
		Intent email = chooserTarget("Email using...");
		assertEquals("mailto:a@b.c", email.getDataString());
		assertEquals("S", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("M", email.getStringExtra(Intent.EXTRA_TEXT));

		dispatch(19, "{\"phonenum\":\"555\",\"message\":\"Hi\"}");
		Intent sms = chooserTarget("Text using...");
		// The SMS target carries the number under "address" and the text under "sms_body".
		assertEquals("555", sms.getStringExtra("address"));
		assertEquals("Hi", sms.getStringExtra("sms_body"));
	}

	/** Job 4: the location SMS takes the device's location into url. */
	@Test
	public void locationSmsUsesDeviceLocation() {
		LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.25);
		// The shadow reports GPS as enabled with a fixed last location. The action replaces $LAT$
		// and $LONG$ in url with 51.5 and -0.25 and appends the result to message.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		dispatch(37, "{\"message\":\"Here: \",\"url\":\"q=$LAT$,$LONG$\"}");
		assertEquals("Here: q=51.5,-0.25", chooserTarget("Text using...").getStringExtra("sms_body"));
	}

	/** Rules: an empty number shows no dialog; a missing subject leaves subject and body empty. */
	@Test
	public void phoneAndEmailRules() {
		// An empty number shows no dialog and so starts nothing.
		dispatch(6, "{\"phonenum\":\"\"}");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		// With no subject, both the subject and the text extras come out empty even though a
		// message was given.
		dispatch(18, "{\"email\":\"a@b.c\",\"message\":\"M\"}");
		Intent email = chooserTarget("Email using...");
		assertEquals("", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 5: OpenURL with the stored FishID, directions from url/address/lat-long, video. */
	@Test
	public void urlDirectionsAndVideo() {
		// The FISHID placeholder in the URL is replaced with the 77 stored in setUp.
		dispatch(27, "{\"url\":\"http://127.0.0.1:8765/p?fid=FISHID\"}");
		assertEquals("http://127.0.0.1:8765/p?fid=77", shadow.getNextStartedActivity().getDataString());

		// A maps URL loses its saddr=Current Location part, keeping only daddr, and is aimed at
		// the Google Maps package.
		dispatch(7, "{\"url\":\"http://maps.google.com/maps?saddr=Current%20Location&daddr=X\"}");
		Intent maps = shadow.getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=X", maps.getDataString());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		// An address gives a directions URL with f=d and spaces encoded as plus signs.
		dispatch(7, "{\"address\":\"Stadium Way\"}");
		assertEquals("http://maps.google.com/maps?f=d&daddr=Stadium+Way", shadow.getNextStartedActivity().getDataString());
		dispatch(7, "{\"lat\":\"51.5\",\"long\":\"-0.2\"}");
		Intent latLong = shadow.getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=51.5,-0.2", latLong.getDataString());
		// Directions from lat and long set no component. The case below, with only lat, starts
		// nothing.
		assertNull(latLong.getComponent());
		dispatch(7, "{\"lat\":\"51.5\"}");
		assertNull(shadow.getNextStartedActivity());

		dispatch(16, "{\"url\":\"http://127.0.0.1:8765/media/clip.mp4\"}");
		assertEquals("video/*", shadow.getNextStartedActivity().getType());
		dispatch(16, "{\"url\":\"http://www.youtube.com/watch?v=1\"}");
		assertNull(shadow.getNextStartedActivity().getType());
	}
}
