/*
 * Tests the passes pager. Opening the screen through the main screen's dispatcher fetches the pass
 * feed for the stored FishID from the stub server and caches it in AppSettings under QRCode_json.
 * The screen then shows one page per entry, with up and down buttons. Later opens fall back to the
 * cached JSON when the device is offline or the fetch fails, and show the empty text when the
 * cache holds no entries. open dispatches, builds the activity and idles the looper so that
 * results arrive before any assertion.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.ImageFragment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QRCodeSliderActivityTest {
	/**
	 * Page image URLs on the stub server; %d is the 1-based pass number, so page 0 holds pass1.png
	 * and page 1 pass2.png.
	 */
	private static final String FEED = "http://127.0.0.1:8765/passes/pass%d.png";

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * The expected feed is the stub server's file, read from the working directory and trimmed;
	 * the cached string must equal it exactly.
	 */
	private static String stubFeed() throws Exception {
		return new String(Files.readAllBytes(new File("stubs/www/feeds/qrcode").toPath()), "UTF-8").trim();
	}

	private static QRCodeSliderActivity open() {
		// MediaLaunch stores a FishID and makes AsyncTask work run inline; idling then delivers
		// the results queued on the main looper.
		Intent intent = MediaLaunch.dispatch(5, "{}", "My Passes");
		QRCodeSliderActivity activity = Robolectric.buildActivity(QRCodeSliderActivity.class, intent).setup().get();
		MediaLaunch.idle();
		return activity;
	}

	private static String url(QRCodeSliderActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Reads the url argument of the fragment the adapter creates for a page, which shows the
		// URL the page would load without waiting for its view.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getArguments().getString("url");
	}

	private static View button(QRCodeSliderActivity activity, int id) {
		// Searches the whole decor view, not just the content view; the empty-feed case expects
		// null here, with no button in the window.
		return activity.getWindow().getDecorView().findViewById(id);
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time at (1,1) inside the view make a tap. A disabled view
		// consumes it without clicking, so tapping up on the first page leaves the page unchanged.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		MediaLaunch.idle();
	}

	/** QR passes: online, the feed for the FishID is fetched, cached and paged, one pass per entry. */
	@Test
	public void onlineFetchesCachesAndPagesPasses() throws Exception {
		QRCodeSliderActivity activity = open();
		assertEquals(stubFeed(), MediaLaunch.settings().getString("QRCode_json", ""));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(String.format(FEED, 1), url(activity, 0));
		assertEquals(String.format(FEED, 2), url(activity, 1));
		assertEquals(View.GONE, activity.findViewById(R.id.page_empty_text).getVisibility());
		assertEquals("My Passes", activity.getSupportActionBar().getTitle().toString());
		ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		// 96 is the width of the first stub image, so the pass image was fetched and decoded, not
		// only its URL set.
		assertEquals(96, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

		View up = button(activity, R.id.card_slider_up_button);
		View down = button(activity, R.id.card_slider_down_button);
		// Up is disabled on the first page and down on the last; taps past either end leave the
		// current page where it is.
		assertFalse(up.isEnabled());
		tap(up);
		assertEquals(0, pager.getCurrentItem());
		tap(down);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(up.isEnabled() && !down.isEnabled());
		tap(down);
		assertEquals(1, pager.getCurrentItem());
		tap(up);
		assertEquals(0, pager.getCurrentItem());
	}

	/** Passes seen once online page from the cache, with their images, offline and with the server down. */
	@Test
	public void offlineShowsNoticeAndPagesTheCachedFeed() throws Exception {
		// The first open, while online, fills the cache. With both the network and the server then
		// gone, the second open can only use the cached JSON and images.
		open();
		MediaLaunch.offline();
		StubServer.stop();
		try {
			QRCodeSliderActivity activity = open();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			assertEquals(2, pager.getAdapter().getCount());
			assertEquals(String.format(FEED, 2), url(activity, 1));
			ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
			assertEquals(96, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		} finally {
			// Restarts the server even when an assertion fails, so later tests in the class find
			// it running.
			StubServer.start();
		}
	}

	@Test
	public void emptyOrFailedFeedShowsEmptyTextAndKeepsTheCache() throws Exception {
		// A feed URL the stub server does not serve makes the fetch fail while nothing is cached,
		// so the NoPassesText setting shows as the empty text and the pager has no pages.
		MediaLaunch.settings().edit().putString("QRCodeFeedURL", "http://127.0.0.1:8765/feeds/missing?fid=").commit();
		QRCodeSliderActivity activity = open();
		TextView empty = (TextView) activity.findViewById(R.id.page_empty_text);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(AppSettings.getInstance(activity).getString("NoPassesText", null), empty.getText().toString());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

		// With a cached feed present, the same failing fetch leaves the cache unchanged and the
		// pager pages its two entries.
		MediaLaunch.settings().edit().putString("QRCode_json", stubFeed()).commit();
		activity = open();
		assertEquals(stubFeed(), MediaLaunch.settings().getString("QRCode_json", ""));
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

		// An empty JSON array cached while offline also shows the empty text, and the slider
		// buttons are not in the window at all.
		MediaLaunch.settings().edit().putString("QRCode_json", "[]").commit();
		MediaLaunch.offline();
		activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page_empty_text).getVisibility());
		assertNull(button(activity, R.id.card_slider_up_button));
	}

	@Test
	public void hintShowsOnceAndTapClosesIt() {
		MediaLaunch.offline();
		open();
		// The hint text comes from the HintQRCode setting, and HintQRCodeShown becomes 1 after the
		// first display; tapping the text dismisses the popup.
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		TextView text = (TextView) hint.getContentView().findViewById(R.id.hint_view);
		assertEquals(MediaLaunch.settings().getString("HintQRCode", null), text.getText().toString());
		assertEquals(1, MediaLaunch.settings().getInt("HintQRCodeShown", 0));
		text.performClick();
		assertFalse(hint.isShowing());

		// A second open creates no new popup, since the latest popup is still the first one, so
		// the hint appears only once.
		open();
		assertEquals(hint, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
