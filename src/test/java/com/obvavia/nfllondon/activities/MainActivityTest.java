package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Waits for the menu loaders (background threads) and returns the rows the list shows. */
	public static List<String> menuRows(MainActivity activity) throws InterruptedException {
		ListView list = null;
		// Polls up to 500 times with a 10 ms sleep, roughly five seconds, and idles the main
		// looper on each pass so loader results posted there are delivered. It stops as soon as
		// the adapter holds at least 3 rows. There is no failure of its own at the limit; the
		// caller's comparison reports a short list.
		for (int i = 0; i < 500 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			// Looked up on each pass rather than once, so a list that appears after the first pass
			// is still found.
			list = (ListView) activity.findViewById(android.R.id.list);
		}
		List<String> rows = new ArrayList<String>();
		// Header and footer views take adapter positions at the two ends, so only positions
		// between them are data rows; column 1 of each row's cursor holds the label the test
		// compares.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
		}
		return rows;
	}

	private static FishLoginActivity openLogin(Intent intent) {
		// Fails with a clear message when the started intent targets another screen, before any
		// activity is built from it.
		assertEquals(FishLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FishLoginActivity.class, intent).setup().get();
	}

	private static WebView webView(FishLoginActivity login) {
		// The browser is the first child of the html_viewer_browser frame, so this depends on the
		// layout keeping the WebView at index 0.
		return (WebView) ((FrameLayout) login.findViewById(R.id.html_viewer_browser)).getChildAt(0);
	}

	/** Job 1: no FishID -> registration page; its fish://<id> redirect stores the ID and opens the menu. */
	@Test
	public void registersThenShowsTopLevelMenu() throws Exception {
		// setupActivity runs create, start and resume; with no FishID stored, the activity must
		// already be finishing and must have handed over to the login screen.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(main.isFinishing());
		FishLoginActivity login = openLogin(shadowOf(main).getNextStartedActivity());
		WebView web = webView(login);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(AppSettings.getInstance(login).getString("FishRegURL", null), page);

		// Redirects are not followed, so the registration response's own Location header can be
		// read instead of being chased.
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		connection.setInstanceFollowRedirects(false);
		String redirect = connection.getHeaderField("Location");
		assertTrue(redirect, redirect.matches("fish://\\d+"));
		// Robolectric's WebView does not navigate, so the client is handed the redirect directly,
		// as a real WebView would on following it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);

		assertEquals(redirect.substring(7), AppSettings.getInstance(login).getString("FishID", ""));
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The intent the login screen started is built into a fresh MainActivity, which now finds
		// the FishID and shows the menu instead of finishing.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(Arrays.asList("Schedule", "Kickoff Game", "Fan Guide", "Weather", "My Photos", "Photo Slideshow",
				"My Passes", "Share a Photo", "Trailer", "Official Site", "Call Us", "Kids Zone"), menuRows(menu));
	}

	/** A redirect containing "undefined" finishes the page without storing an ID or opening the menu. */
	@Test
	public void undefinedRedirectFinishesWithoutStoring() {
		// Robolectric gives each test a fresh application and preferences, so no FishID is stored
		// and MainActivity again routes to login.
		FishLoginActivity login = openLogin(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
		WebView web = webView(login);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fish://undefined");
		assertTrue(login.isFinishing());
		// The empty default comes back, so no FishID was written.
		assertEquals("", AppSettings.getInstance(login).getString("FishID", ""));
		// A null result means no further activity was started, so the menu is not opened.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** With no network the registration page drops its loading dialog, so Back still leaves it. */
	@Test
	public void noNetworkLeavesNoLoadingDialog() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		openLogin(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
		// The latest dialog must exist, since the call on it would otherwise throw, and it must
		// not be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
