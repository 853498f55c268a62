/*
 * Walks through the app's first run under Robolectric and records what it shows. start boots the
 * stub server and the launcher. If the launcher starts the login screen, the test fetches the page
 * the web view loaded and reads its redirect target without following it. It hands that URL to the
 * web view client and builds the MainActivity that login starts next. It then prints the menu
 * rows, pictures the screen, opens the next activity and runs the looper so loads finish. Finally
 * it prints and pictures each timeline row.
 */
package com.obvavia.nfllondon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.nfllondon.activities.FishLoginActivity;
import com.obvavia.nfllondon.activities.FishTimelineActivity;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.activities.MainActivityTest;
import com.obvavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): runs the launcher under Robolectric with
 * the stub server, registers like a new user, prints the menu and the front page opened over it and
 * writes pictures of both (target/start-screen.png, target/front-page.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Login runs only when the launcher's next intent targets FishLoginActivity; otherwise
		// main is used as it is.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(FishLoginActivity.class.getName())) {
			FishLoginActivity login = Robolectric.buildActivity(FishLoginActivity.class, next).setup().get();
			// The first child of the browser frame is taken as the web view that the login page
			// loads in.
			WebView web = (WebView) ((FrameLayout) login.findViewById(R.id.html_viewer_browser)).getChildAt(0);
			String page = shadowOf(web).getLastLoadedUrl();
			HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
			// Redirects are not followed, so the Location header can be read as the URL the
			// registration ends on.
			connection.setInstanceFollowRedirects(false);
			String redirect = connection.getHeaderField("Location");
			System.out.println("Registration page " + page + " redirects to " + redirect);
			// Giving the redirect to the client makes the login act as if the web view had
			// navigated there, and the login then starts the next activity.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
			main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		}
		System.out.println("First screen: " + main.getTitle() + " (FishID " + main.getSettings().getString("FishID", "") + ")");
		for (String row : MainActivityTest.menuRows(main)) {
			System.out.println("  " + row);
		}
		picture(main, "target/start-screen.png");

		// The activity MainActivity started next is opened as the front page.
		Intent front = shadowOf(main).getNextStartedActivity();
		FishTimelineActivity page = Robolectric.buildActivity(FishTimelineActivity.class, front).setup().get();
		// Fifty rounds advance the looper's clock by 2.5 s in all and sleep 1 s of real time, so
		// background loads can post their results before the list is read.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		System.out.println("Front page (menu item " + page.getMenuItemId() + "): " + page.getTitle());
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.timeline_expandable_list);
		// Each row view is built fresh from the adapter with no recycled view, then flattened to
		// text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + describe(list.getAdapter().getView(i, null, list)));
		}
		picture(page, "target/front-page.png");
	}

	/** The texts and images a row shows. */
	private static String describe(View view) {
		StringBuilder line = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				String text = describe(child);
				// Hidden children and children with nothing to show are skipped; the rest are
				// joined with " | ".
				if (child.getVisibility() == View.VISIBLE && text.length() > 0) {
					line.append(line.length() > 0 ? " | " : "").append(text);
				}
			}
			return line.toString();
		}
		// Text views give their text and image views their class name in brackets; any other leaf
		// gives an empty string.
		return view instanceof TextView ? ((TextView) view).getText().toString()
				: view instanceof ImageView ? "[" + view.getClass().getSimpleName() + "]" : "";
	}

	private static void picture(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 480 x 800 px, so every run draws a
		// picture of the same size into the bitmap.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(name);
		// Creates the target folder when it is missing; if it already exists, mkdirs returns false
		// and the write still goes ahead.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + png.getAbsolutePath());
	}
}
