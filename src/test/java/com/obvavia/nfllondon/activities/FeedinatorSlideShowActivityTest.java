/*
 * Tests the slideshow screen opened through MediaLaunch.dispatch with a slideshow id and feed
 * group 1. launch builds and checks the intent, and open builds the activity and idles. page
 * returns the last HTML loaded into its web view. assertBackReturns checks that back finishes the
 * screen with RESULT_OK and the slideshow position. The tests cover three cases: a download into
 * the cache named by the fileuri extra, a cached feed read offline, and a missing feed that is
 * neither cached nor shown.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedinatorSlideShowActivityTest {
	/**
	 * The stub server's file for slideshow 1 in group 1, which serves as the expected download.
	 */
	private static final File STUB_FEED = new File("stubs/www/Feeds/Feedinator/1/1/feed.json");

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	private static Intent launch() {
		return launch("1");
	}

	private static Intent launch(String id) {
		// The JSON parameters carry id and feedgroupid, the same keys SlideshowView sends when
		// tapped.
		Intent intent = MediaLaunch.dispatch(25, "{\"id\":\"" + id + "\",\"feedgroupid\":\"1\"}", "Photo Slideshow");
		assertEquals(FeedinatorSlideShowActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static FeedinatorSlideShowActivity open(Intent intent) {
		FeedinatorSlideShowActivity activity = Robolectric.buildActivity(FeedinatorSlideShowActivity.class, intent).setup().get();
		MediaLaunch.idle();
		return activity;
	}

	private static ShadowWebView.LoadDataWithBaseURL page(FeedinatorSlideShowActivity activity) {
		return shadowOf(activity.getWebView()).getLastLoadDataWithBaseURL();
	}

	private static void assertBackReturns(FeedinatorSlideShowActivity activity, int position) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The default of -1 makes a missing position extra fail the check.
		assertEquals(position, shadowOf(activity).getResultIntent().getIntExtra("com.seedlabs.slideshow_position", -1));
	}

	/** Slideshow: no cache, so the feed is downloaded, cached and shown in the page template. */
	@Test
	public void downloadsCachesAndShowsTheFeed() throws Exception {
		Intent intent = launch();
		File cache = new File(intent.getStringExtra("com.seedlabs.fileuri"));
		// The download path is only tested when no cache exists beforehand.
		assertFalse(cache.exists());
		String feed = new String(Files.readAllBytes(STUB_FEED.toPath()), "UTF-8");

		FeedinatorSlideShowActivity activity = open(intent);
		assertEquals(feed, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		ShadowWebView.LoadDataWithBaseURL page = page(activity);
		assertEquals("file:///" + StorageUtils.getDirectory(activity, "slideshow", null, true, false).getPath() + "/", page.baseUrl);
		// The page template holds the feed after "var feed =", followed by the position, and
		// leaves no %%javascript%% placeholder.
		assertTrue(page.data.contains("var feed =\n" + feed + "slideshowPosition = 0;"));
		assertFalse(page.data.contains("%%javascript%%"));
		assertFalse(activity.getProgressDialog().isShowing());
		assertBackReturns(activity, 0);
	}

	@Test
	public void cachedFeedShowsOfflineAtTheGivenPosition() throws Exception {
		Intent intent = launch().putExtra("com.seedlabs.slideshow_position", 2);
		File cache = new File(intent.getStringExtra("com.seedlabs.fileuri"));
		// A cached feed with no items is written first, so the offline open can only show that
		// copy.
		Files.write(cache.toPath(), "{\"Items\":[]}\n".getBytes("UTF-8"));
		MediaLaunch.offline();

		FeedinatorSlideShowActivity activity = open(intent);
		assertTrue(page(activity).data.contains("{\"Items\":[]}\nslideshowPosition = 2;"));
		// No toast appears, since a cached feed needs no connection.
		assertNull(ShadowToast.getLatestToast());
		assertBackReturns(activity, 2);
	}

	@Test
	public void missingFeedIsNotCachedAndOfflineNotifiesNoDataConnection() {
		// Id 9 is the missing feed: nothing is loaded or cached, and no toast appears while
		// online.
		Intent intent = launch("9");
		FeedinatorSlideShowActivity activity = open(intent);
		assertNull(page(activity));
		assertFalse(new File(intent.getStringExtra("com.seedlabs.fileuri")).exists());
		assertNull(ShadowToast.getLatestToast());

		intent = launch();
		// Offline with no cache, the no_data_connection toast appears and nothing is loaded or
		// cached.
		MediaLaunch.offline();
		activity = open(intent);
		assertEquals(activity.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
		assertNull(page(activity));
		assertFalse(new File(intent.getStringExtra("com.seedlabs.fileuri")).exists());
	}
}
