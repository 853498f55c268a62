/*
 * Drives action 12, which opens a child app, and action 11, which goes home, through Dispatcher
 * against a local StubServer. openChild dispatches and then keeps idling the main looper while a
 * progress dialog holds the "dialog" tag. The Intent started afterwards shows whether the child
 * opened. The tests check the skin files on disk, the current skin name in AppSettings, the
 * child's menu rows and the way back to MainActivity. They also check the alert on a failed
 * download and that an installed skin is used without a download.
 */
package com.obvavia.nfllondon.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.activities.MainActivityTest;
import com.obvavia.nfllondon.activities.SubMainActivity;
import com.obvavia.nfllondon.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Job 7: child apps download, install and open their skin; MothershipHome goes back. */
@RunWith(RobolectricTestRunner.class)
public class ChildAppTest {
	private MainActivity activity;

	/**
	 * One server for the whole class serves the skin downloads that openChild requests.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		// A FishID is stored before MainActivity is created, as in the other activity tests.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		activity = Robolectric.setupActivity(MainActivity.class);
		// Drops the starts made during MainActivity's own setup, so getNextStartedActivity returns
		// only what a dispatch started.
		shadowOf(activity).clearNextStartedActivities();
	}

	private Intent openChild(String id) throws InterruptedException {
		// The skin id is placed in the JSON payload of the URI.
		Dispatcher.dispatch(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "Kids",
				"content://com.obvavia.nfllondon/12?json={\"id\":\"" + id + "\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for up to 1000 rounds of 10 ms, about ten seconds, while a ProgressDialogFragment
		// holds the "dialog" tag; the loop ends as soon as that fragment is removed or replaced.
		for (int i = 0; i < 1000 && activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ProgressDialogFragment; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null when nothing was started, as after a failed download.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void downloadsSkinThenOpensChildMenuAndGoesHome() throws Exception {
		Intent intent = openChild("child");
		assertEquals(SubMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("child", AppSettings.getSkinName(activity));
		// The event's own settings also record the child under Selected_Skin.
		assertEquals("child", AppSettings.getSettings(activity, "event").getString("Selected_Skin", ""));
		File skin = new File(StorageUtils.getDirectory(activity, "skins", false, true), "child");
		assertTrue(new File(skin, "button.png").isFile());

		// Builds the child activity from the started Intent, to check that it reads the child's
		// settings and menu rather than the event's.
		SubMainActivity child = Robolectric.buildActivity(SubMainActivity.class, intent).setup().get();
		assertEquals("Kids Zone", child.getSettings().getString("EventName", ""));
		assertEquals(Arrays.asList("Cartoon", "Weather", "Back to GameDay"), MainActivityTest.menuRows(child));
		// the child's FirstMenuItemID names none of its rows: no front page
		assertNull(shadowOf(child).getNextStartedActivity());

		// Action 11 with an empty JSON payload returns from the child to the event.
		Dispatcher.dispatch(child, child, child.getSettings(), child.getSupportFragmentManager(), "Home", "content://com.obvavia.nfllondon/11?json={}");
		Intent home = shadowOf(child).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings back the existing MainActivity instead of stacking a new
		// one; the child finishes and the current skin goes back to event.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(child.isFinishing());
		assertEquals("event", AppSettings.getSkinName(activity));
	}

	@Test
	public void failedDownloadShowsAlert() throws Exception {
		// An id whose download fails starts nothing, puts an alert in the dialog slot and leaves
		// the current skin as it was.
		assertNull(openChild("nochild"));
		DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString().startsWith("An error occured"));
		assertEquals("event", AppSettings.getSkinName(activity));
	}

	/** An installed skin (more than one file) applies at once; one with a single file is fetched again. */
	@Test
	public void installedSkinAppliesWithoutDownload() throws Exception {
		// A skin directory with two files counts as installed, so no progress dialog appears and
		// SubMainActivity starts at once.
		File skins = StorageUtils.getDirectory(activity, "skins", false, true);
		new File(skins, "other").mkdirs();
		new File(skins, "other/a.png").createNewFile();
		new File(skins, "other/b.png").createNewFile();
		Dispatcher.dispatch(activity, activity, activity.getSettings(), activity.getSupportFragmentManager(), "", "content://com.obvavia.nfllondon/12?json={\"id\":\"other\"}");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals(SubMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("other", AppSettings.getSkinName(activity));

		// Resets to event, then leaves the child directory holding exactly one file. That skin is
		// fetched again, and the fetch replaces the stale file with the downloaded ones.
		AppSettings.setCurrentSkin(activity, "event");
		new File(skins, "child").mkdirs();
		StorageUtils.deleteContents(new File(skins, "child"));
		new File(skins, "child/stale.png").createNewFile();
		assertNotNull(openChild("child"));
		assertFalse(new File(skins, "child/stale.png").exists());
		assertTrue(new File(skins, "child/menu_logo.png").exists());
	}
}
