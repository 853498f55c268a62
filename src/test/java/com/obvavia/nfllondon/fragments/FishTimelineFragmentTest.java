/*
 * Robolectric tests drive the timeline screen end to end: each test opens a FishTimelineActivity,
 * either through the menu dispatcher or as the front page that MainActivity starts, and then
 * checks the rows, dialogs, toasts and started intents it produces. The stub server serves the
 * feed whose file under stubs/www/feeds/timeline is compared with the per-user cache file that
 * user() points at before every test. Downloads finish off the main thread and post their results
 * to the paused main looper, so waitFor polls a condition while advancing that looper. The cell,
 * content and shown helpers find a row by its visible text and read the views inside it.
 */
package com.obvavia.nfllondon.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.FishTimelineActivity;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.views.ListCellContentView;
import com.obvavia.nfllondon.views.TimelineCell;
import com.obvavia.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FishTimelineFragmentTest {

	/**
	 * Content URI that the dispatcher receives as the "My Photos" menu action; its json query
	 * carries instanceid 1.
	 */
	private static final String MY_PHOTOS = "content://com.obvavia.nfllondon/34?json={\"instanceid\":\"1\"}";
	/**
	 * Cache-shaped feed: an array of groups, each an array of rows, holding one row titled "Cached
	 * photo" with no link and no image; because it differs from the served feed, a finished
	 * download shows up as new content.
	 */
	private static final String CACHED = "[[{\"Title\":\"Cached photo\",\"Content\":\"\",\"URI\":\"\",\"ActionType\":0,"
			+ "\"LinkList\":[],\"ShowImage\":false,\"PublishDate\":0}]]";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Feed file that the stub server serves; tests compare the cache bytes with it and read rows
	 * straight from it.
	 */
	private final File server = new File("stubs/www/feeds/timeline");
	/**
	 * Reassigned in user() before each test, because its path depends on the FishID written there.
	 */
	private File cache;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class; feed and photo requests made by the activities go to this
		// server.
		StubServer.start();
	}

	@Before
	public void user() {
		// FishID 1001 selects the user whose cache file is 1001.json; commit() writes
		// synchronously, so the value is in place before any activity reads it.
		AppSettings.getInstance(app).edit().putString("FishID", "1001").commit();
		// Same folder the timeline code caches into; tests seed or read this file to check what
		// the screen loads and what a download writes.
		cache = new File(StorageUtils.getDir(app, 42, "feeds", "Timeline/", true, true), "1001.json");
	}

	/**
	 * Calls done until it returns true; each failed try sleeps 20 ms of real time and advances the
	 * looper clock by 50 ms, so the assertion fails on the 501st call, after 500 sleeps (about 10
	 * s of real waiting).
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			// idleFor also moves the fake clock, so delayed posts such as timers fire and do not
			// only run queued work.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	/** Dispatches the menu's Timeline action titled "My Photos" and opens the activity it starts. */
	private FishTimelineActivity open(int menuItemId) {
		// A bare FragmentActivity hosts the dispatch, so the only started intent is the one the
		// dispatcher produces.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Dispatcher.dispatchAtIndex(host, host, AppSettings.getInstance(host), host.getSupportFragmentManager(),
				"My Photos", MY_PHOTOS, menuItemId);
		// Pops the intent that the dispatch recorded; its target class and page-title extra are
		// checked before it is used to build the real screen.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(FishTimelineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("My Photos", intent.getStringExtra("com.obvavia.pagetitle"));
		// setup() runs create, start and resume, and the idle that follows runs whatever the
		// activity posted, such as its first list fill.
		FishTimelineActivity activity = Robolectric.buildActivity(FishTimelineActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ExpandableListView list(Activity activity) {
		return (ExpandableListView) activity.findViewById(R.id.timeline_expandable_list);
	}

	/** The cell on screen that shows the text. */
	private static TimelineCell cell(Activity activity, String text) throws Exception {
		// One list is reused across polls, so it stops growing once a match is found.
		final ArrayList<View> found = new ArrayList<View>();
		// Rows can arrive only after a background load, so the search is retried through waitFor.
		waitFor(() -> {
			list(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		View view = found.get(0);
		// The matched view is a text view deep inside the row; the loop climbs parents until it
		// reaches the TimelineCell that holds it.
		while (!(view instanceof TimelineCell)) {
			view = (View) view.getParent();
		}
		return (TimelineCell) view;
	}

	private static ListCellContentView content(TimelineCell cell) {
		// The first child of the list_item_content container is the ListCellContentView that takes
		// taps and swipes.
		return (ListCellContentView) ((ViewGroup) cell.findViewById(R.id.list_item_content)).getChildAt(0);
	}

	private static boolean shown(View cell, int id) {
		// Reads only this view's own visibility flag, not its ancestors' flags, unlike isShown.
		return cell.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Job 1: the cached rows show at once, then the feed is downloaded into the cache. */
	@Test
	public void showsCachedRowsThenDownloadsTheFeed() throws Exception {
		// The cache is seeded before opening, so the first fill comes from disk and not from the
		// network.
		Files.write(cache.toPath(), CACHED.getBytes("UTF-8"));
		FishTimelineActivity activity = open(-1);
		// No header views: a screen opened from the menu is not the front page.
		assertEquals(0, list(activity).getHeaderViewsCount());
		assertNotNull(cell(activity, "Cached photo"));
		// Passes once the cache file holds exactly the served feed bytes, which shows that the
		// download overwrote the seeded cache.
		waitFor(() -> new String(Files.readAllBytes(cache.toPath()), "UTF-8").equals(
				new String(Files.readAllBytes(server.toPath()), "UTF-8")));
	}

	/** Job 1, front page (opened at start): the logo header with the instance switch, and the countdown. */
	@Test
	public void frontPageShowsLogoInstanceSwitchAndCountdown() throws Exception {
		// CountDownDate is in seconds: now plus 3 days plus 600 s, which renders as "3 days
		// 00:10:00", or "3 days 00:09:59" once a second has passed before drawing; the regex
		// accepts both.
		AppSettings.getInstance(app).edit().putLong("CountDownDate", System.currentTimeMillis() / 1000 + 3 * 86400 + 600).commit();
		// MainActivity starts the front page by itself at launch; the test builds that started
		// intent directly.
		Intent front = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity();
		FishTimelineActivity activity = Robolectric.buildActivity(FishTimelineActivity.class, front).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = list(activity);
		// Two headers on the front page: the logo row and the countdown.
		assertEquals(2, list.getHeaderViewsCount());
		// Position 0 of the wrapped adapter returns the first header view itself.
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		// Child 1 is the instance switch that is clicked below; both children must be visible.
		assertTrue(header.getChildAt(0).getVisibility() == View.VISIBLE && header.getChildAt(1).getVisibility() == View.VISIBLE);
		String countdown = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
		assertTrue(countdown, countdown.matches("3 days 00:(09|10):\\d\\d"));
		header.getChildAt(1).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
				.endsWith(".activities.InstanceSelectorActivity"));
	}

	/** Job 1, offline: the no-data-connection error and, with no rows, the MyPhotosEmpty text. */
	@Test
	public void offlineShowsNoConnectionAndEmptyText() throws Exception {
		// A null active network makes the app see no data connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FishTimelineActivity activity = open(-1);
		// The toast is shown after posted work runs, so the test waits for it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
		TextView empty = (TextView) list(activity).getEmptyView();
		// With no rows, the empty view shows the MyPhotosEmpty setting as its text.
		assertEquals(AppSettings.getInstance(app).getString("MyPhotosEmpty", null), empty.getText().toString());
		// isShown also requires every ancestor to be visible, so the empty view is actually on
		// screen.
		assertTrue(empty.isShown());
	}

	/** Job 2: "show more" expands a group and "hide" collapses it; each cell takes its look. */
	@Test
	public void showMoreExpandsAndHideCollapses() throws Exception {
		FishTimelineActivity activity = open(-1);
		// In the stub feed, "Kickoff selfie" heads group 0, which has two child rows.
		TimelineCell header = cell(activity, "Kickoff selfie");
		assertTrue(shown(header, R.id.list_item_expand_button_layout));
		assertEquals("2 more stories", ((TextView) header.findViewById(R.id.list_item_expand_button_text)).getText());
		// The top segment of the timeline line on this first cell has alpha 0.
		assertEquals(0, ((android.graphics.drawable.ColorDrawable) header.findViewById(R.id.list_item_time_line_top)
				.getBackground()).getAlpha());
		// "Gates are open" heads a group without children, so it has no expand button.
		assertFalse(shown(cell(activity, "Gates are open"), R.id.list_item_expand_button_layout));
		// an event row shows its start in the instance's time zone
		View event = list(activity).getExpandableListAdapter().getGroupView(2, false, null, list(activity));
		ArrayList<View> date = new ArrayList<View>();
		event.findViewsWithText(date, "Starts on 6/1 7:00 PM", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, date.size());

		header.findViewById(R.id.list_item_expand_button).performClick();
		assertTrue(list(activity).isGroupExpanded(0));
		TimelineCell child = cell(activity, "Half time");
		// A child that is not the last shows its divider and hides the collapse button.
		assertTrue(shown(child, R.id.list_item_child_divider));
		assertFalse(shown(child, R.id.list_item_collapse_button_layout));
		// Scrolling to child 1 makes the last child get laid out before it is looked up.
		list(activity).setSelectedChild(0, 1, true);
		TimelineCell last = cell(activity, "Final whistle");
		assertTrue(shown(last, R.id.list_item_collapse_button_layout));
		assertEquals("Hide stories", ((TextView) last.findViewById(R.id.list_item_collapse_button_text)).getText());
		// A group view built with isExpanded true hides the expand button.
		assertFalse(shown(list(activity).getExpandableListAdapter().getGroupView(0, true, null, list(activity)),
				R.id.list_item_expand_button_layout));

		last.findViewById(R.id.list_item_collapse_button).performClick();
		assertFalse(list(activity).isGroupExpanded(0));
	}

	/**
	 * findViewsWithText matches any text that contains the query, ignoring case, so an exact
	 * equals check and isShowing filter out other labels and dismissed dialogs; the loop then
	 * climbs to the nearest ancestor with a click listener, because the text view itself may not
	 * take the click.
	 */
	private static View dialogButton(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<View>();
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (dialog.isShowing() && ((TextView) view).getText().toString().equals(text)) {
					while (!view.hasOnClickListeners()) {
						view = (View) view.getParent();
					}
					return view;
				}
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static String dialogText(DialogFragment dialog) {
		// Reads android.R.id.message, so it works only for dialog fragments whose dialog has a
		// standard message view.
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Job 3: a tap dispatches the row's URI (a story gets the row's JSON); a push row shows its text. */
	@Test
	public void tapDispatchesTheRowOrShowsThePushMessage() throws Exception {
		FishTimelineActivity activity = open(-1);
		// A story row starts StoryDetailActivity and passes the row's JSON as a string extra.
		content(cell(activity, "Kickoff selfie")).performClick();
		Intent story = shadowOf(activity).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".activities.StoryDetailActivity", story.getComponent().getClassName());
		assertEquals("Kickoff selfie", new JSONObject(story.getStringExtra("com.seedlabs.json_object")).getString("Title"));

		// A push row shows a dialog fragment with its message and starts nothing, which the null
		// check below confirms.
		content(cell(activity, "Gates are open")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gates open at 16:00. Have your pass ready.", dialogText((DialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("TimelinePushNotificationDialogFragment")));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Job 3: the photo options save the row's photo into the photo folder and say so, or share it. */
	@Test
	public void photoOptionsSaveOrShareThePhoto() throws Exception {
		// The storage permission is granted up front, so Save writes the file without asking for
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		final FishTimelineActivity activity = open(-1);
		// A tap on a photo row opens the photo options dialog whose buttons dialogButton finds.
		content(cell(activity, "Kickoff selfie")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogButton("Save").performClick();
		// The download runs in the background; the completion dialog fragment appears only when it
		// ends.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete") != null);
		assertEquals("Your photo has been saved to your gallery in the GameDay Photos folder.", dialogText(
				(DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete")));
		// The saved file must match the stub server's photo byte for byte.
		File saved = new File(StorageUtils.getDirectory(app, "GameDay Photos", false, false), "photo1.png");
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/www/timeline/photo1.png").toPath()),
				Files.readAllBytes(saved.toPath())));

		// PFDirectoryName, when set, names the folder before PhotosDirectoryName
		AppSettings.getInstance(app).edit().putString("PFDirectoryName", "PF Photos").commit();
		// The earlier dialog is gone, so the row is tapped again to reopen the options.
		content(cell(activity, "Kickoff selfie")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogButton("Share").performClick();
		// A lambda can capture only effectively final locals, so a one-element array carries the
		// found chooser out of it.
		final Intent[] chooser = new Intent[1];
		// Started intents that are not the chooser are popped and dropped while polling.
		waitFor(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
				chooser[0] = next;
			}
			return chooser[0] != null;
		});
		// The chooser wraps the real ACTION_SEND intent; its stream path lies in the "PF Photos"
		// folder, which shows that PFDirectoryName was used.
		Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(new File(StorageUtils.getDirectory(app, "PF Photos", false, false), "photo1.png").getPath(),
				((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** Job 3: Save returns at once and the photo downloads behind the progress dialog. */
	@Test
	public void saveDownloadsInTheBackground() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		final FishTimelineActivity activity = open(-1);
		content(cell(activity, "Kickoff selfie")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A PausedExecutorService holds AsyncTask work until runAll, so the state between the tap
		// and the finished download can be checked.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		dialogButton("Save").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While the download is held, a ProgressDialog is showing and no completion fragment
		// exists yet.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete"));
		background.runAll();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete") != null);
		assertTrue(dialogText((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete"))
				.startsWith("Your photo has been saved"));
	}

	/** Job 3: the photo options open only for a row with a photo, also on a cell given another row. */
	@Test
	public void photoOptionsOnlyForARowWithAPhoto() throws Exception {
		FishTimelineActivity activity = open(-1);
		// A push row has no photo, so no options fragment tagged HeaderContainer is added.
		content(cell(activity, "Gates are open")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("HeaderContainer"));
		TimelineCell cell = cell(activity, "Kickoff selfie");
		// The cell is rebound to group 1's first row of the served feed, so the tap must follow
		// the row it now shows and not the one it was first drawn with.
		cell.bindJson(new JSONArray(new String(Files.readAllBytes(server.toPath()), "UTF-8")).getJSONArray(1).getJSONObject(0));
		content(cell).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("HeaderContainer"));
	}

	/** Job 3: a row swiped aside dispatches the share action with its caption (link, else title). */
	@Test
	public void pushedRowSharesItsCaption() throws Exception {
		FishTimelineActivity activity = open(-1);
		ListCellContentView content = content(cell(activity, "Kickoff selfie"));
		long now = SystemClock.uptimeMillis();
		// Down at x=300, then up at x=50 100 ms later: a 250 px leftward swipe that leaves the row
		// in the Pushed state.
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 10, 0));
		assertEquals(ListCellContentView.PushState.Pushed, content.getPushState());
		// The swipe alone starts nothing; only the click that follows dispatches the share.
		assertNull(shadowOf(activity).getNextStartedActivity());
		content.performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".activities.SocialShareActivity", share.getComponent().getClassName());
		// The shared message here is the row's title.
		assertEquals("Kickoff selfie", share.getStringExtra("com.seedlabs.message"));
	}

	/** Job 3: a pushed row's text with quotes and backslashes reaches the share as it is. */
	@Test
	public void pushedRowSharesQuotedText() throws Exception {
		// The row's Content gets double quotes and a backslash; JSONObject.toString escapes them
		// when the row is written back as a one-row, one-group feed.
		JSONObject row = new JSONArray(CACHED).getJSONArray(0).getJSONObject(0).put("Content", "Say \"hi\" at C:\\");
		Files.write(cache.toPath(), ("[[" + row + "]]").getBytes("UTF-8"));
		ListCellContentView content = content(cell(open(-1), "Cached photo"));
		// Setting the state directly skips the swipe gesture.
		content.setPushState(ListCellContentView.PushState.Pushed);
		content.performClick();
		// The message must equal the raw Content string, with every escape undone.
		assertEquals("Say \"hi\" at C:\\", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getStringExtra("com.seedlabs.message"));
	}

	/** Opens with a cached feed and waits for the download to bring new content. */
	private FishTimelineActivity openWithNewContent() throws Exception {
		// The cached feed differs from the served feed, so the download counts as new content.
		Files.write(cache.toPath(), CACHED.getBytes("UTF-8"));
		FishTimelineActivity activity = open(-1);
		// The bar is the first child of the notification container.
		final View bar = ((ViewGroup) activity.findViewById(R.id.new_content_notification_container)).getChildAt(0);
		waitFor(() -> bar.isShown());
		return activity;
	}

	/** Job 4: the new-content bar scrolls to the top and reloads the list; a visit with nothing new shows none. */
	@Test
	public void newContentBarReloadsTheList() throws Exception {
		FishTimelineActivity activity = openWithNewContent();
		View bar = ((ViewGroup) activity.findViewById(R.id.new_content_notification_container)).getChildAt(0);
		bar.performClick();
		// Clicking the bar hides it and reloads the rows from the new cache.
		assertFalse(bar.isShown());
		assertNotNull(cell(activity, "Kickoff selfie"));

		// The cache now equals the served feed, so this second visit downloads nothing new.
		View again = ((ViewGroup) open(-1).findViewById(R.id.new_content_notification_container)).getChildAt(0);
		// No condition signals that nothing arrived, so a fixed wait of about 1 s (50 rounds of 20
		// ms) lets any download finish before the check.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(again.isShown());
	}

	/** Job 4: the new-content bar over an empty timeline (opened offline) shows the new rows. */
	@Test
	public void newContentBarFillsAnEmptyList() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The first open is offline, so its list starts without rows.
		shadowOf(network).setActiveNetworkInfo(null);
		FishTimelineActivity empty = open(-1);
		// The network is restored before the second open; that open's download is what makes the
		// first, empty screen show its bar.
		shadowOf(network).setActiveNetworkInfo(online);
		open(-1);
		final View bar = ((ViewGroup) empty.findViewById(R.id.new_content_notification_container)).getChildAt(0);
		waitFor(() -> bar.isShown());
		bar.performClick();
		assertNotNull(cell(empty, "Kickoff selfie"));
	}

	/** Job 4: pulling past the threshold refreshes without a blocking dialog, then reloads. */
	@Test
	public void pullToRefreshReloadsSilently() throws Exception {
		FishTimelineActivity activity = openWithNewContent();
		ExpandableListView list = list(activity);
		TextView text = (TextView) activity.findViewById(R.id.refresh_text_view);
		long now = SystemClock.uptimeMillis();
		// Down at y=0, then a move to y=300, stays below the refresh threshold; the next move to
		// 310 crosses it, so in this layout the threshold lies between those two drags.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		// The clock advance lets the pull header update its text.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertEquals("Pull To Refresh...", text.getText().toString());
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 310, 0));
		assertEquals("Release To Refresh...", text.getText().toString());
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, 310, 0));
		assertEquals("Refreshing...", text.getText().toString());
		assertNotNull(cell(activity, "Kickoff selfie"));
		// The label goes back to "Pull To Refresh..." once the refresh has reloaded the list.
		waitFor(() -> text.getText().toString().equals("Pull To Refresh..."));
		// No dialog is shown at any point during a pull refresh.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
