/*
 * Robolectric tests build the main menu and submenu screens from the menu data for user 5 and tap
 * rows by name to check the intent that each row starts. tap turns a row name into an adapter
 * position past the header views, clicks a freshly built row view and pops the next started
 * intent. MainActivityTest.menuRows supplies the row names; it is also called with its result
 * unused before views are read from the list. Other tests check skin images in rows, rebuilding a
 * submenu after recreation and reloading the menu when its content URI changes.
 */
package com.obvavia.nfllondon.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.FishTimelineActivity;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.activities.MainActivityTest;
import com.obvavia.nfllondon.activities.SubMenuActivity;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Job 2: menu rows dispatch their Custom URI with their Name as title; submenus show their item as header. The start opens the front page. */
@RunWith(RobolectricTestRunner.class)
public class SubmenuFragmentTest {

	/**
	 * The position is the header count plus the row's index: with one header, the third name
	 * (index 2) sits at position 3; a name that is not present gives index -1 and lands on a
	 * header.
	 */
	private static Intent tap(MainActivity activity, String name) throws InterruptedException {
		List<String> rows = MainActivityTest.menuRows(activity);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = list.getHeaderViewsCount() + rows.indexOf(name);
		// getView with no recycled view builds a new row, whose click runs the row's dispatch.
		list.getAdapter().getView(position, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowsDispatchAndSubmenusShowTheirItem() throws Exception {
		// FishID 5 selects the menu data used by every test in this class.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// the front page (FirstMenuItemID 5) opens over the menu; its row opens the plain timeline
		Intent front = shadowOf(main).getNextStartedActivity();
		assertEquals(FishTimelineActivity.class.getName(), front.getComponent().getClassName());
		assertEquals("My Photos", front.getStringExtra("com.obvavia.pagetitle"));
		// The front page carries current_menu_id 5, while a tap on the same row passes -1.
		assertEquals(5, front.getIntExtra("com.seedlabs.current_menu_id", 0));
		// The menu stays open beneath the front page.
		assertFalse(main.isFinishing());
		assertEquals(-1, tap(main, "My Photos").getIntExtra("com.seedlabs.current_menu_id", 0));
		// the top level's header is its root item's skin image
		assertTrue(((ListView) main.findViewById(android.R.id.list)).getAdapter().getView(0, null, null) instanceof android.widget.LinearLayout);

		Intent list = tap(main, "Schedule");
		assertEquals("com.obvavia.nfllondon.activities.DataListActivity", list.getComponent().getClassName());
		assertEquals("Schedule", list.getStringExtra("com.seedlabs.pagetitle"));

		Intent submenu = tap(main, "Fan Guide");
		// A submenu row passes its item id as a long extra, here 3.
		assertEquals(3L, submenu.getLongExtra("com.obvavia.submenuid", 0));
		SubMenuActivity fanGuide = Robolectric.buildActivity(SubMenuActivity.class, submenu).setup().get();
		// Unlike the main menu, a submenu starts nothing when it opens.
		assertNull(shadowOf(fanGuide).getNextStartedActivity());
		assertEquals(Arrays.asList("Team A", "FAQ", "Our Sponsor", "Burger Stand", "Email Us", "Text Us",
				"Send My Location", "Directions", "Highlights"), MainActivityTest.menuRows(fanGuide));
		// the skin has no menu_fanguide.png: the header is the item's name
		ListView rows = (ListView) fanGuide.findViewById(android.R.id.list);
		// Header 0 is a plain TextView with the item's name when the skin has no image for it.
		assertEquals("Fan Guide", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		// Row views are groups whose first child holds the label.
		assertEquals("Team A", ((TextView) ((android.view.ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(0)).getText().toString());
	}

	/** A row shows the item's skin image when the skin has it. */
	@Test
	public void rowShowsSkinImage() throws Exception {
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.menuRows(main);
		// The skin folder is created on first use; the Schedule image is made by copying
		// button.png, which must already be in the event skin.
		java.io.File skin = new java.io.File(com.obvavia.nfllondon.utils.StorageUtils.getDirectory(main, "skins", false, true), "event/menu_schedule.png");
		java.nio.file.Files.copy(new java.io.File(skin.getParentFile(), "button.png").toPath(), skin.toPath());
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Row 1 (Schedule) now shows an ImageView, while row 2 keeps its text.
		assertTrue(((android.view.ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0) instanceof ImageView);
		assertTrue(((android.view.ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0) instanceof TextView);
	}

	/** A submenu the system recreates (after a rotation) shows its item again. */
	@Test
	public void recreatedSubmenuShowsItsItem() throws Exception {
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		// The submenu intent is built by hand with id 3L, as a menu tap would build it.
		Intent submenu = new Intent(RuntimeEnvironment.getApplication(), SubMenuActivity.class).putExtra("com.obvavia.submenuid", 3L);
		// recreate() destroys and rebuilds the activity, so the submenu id must still be read
		// after the rebuild.
		SubMenuActivity fanGuide = Robolectric.buildActivity(SubMenuActivity.class, submenu).setup().recreate().get();
		assertEquals("Team A", MainActivityTest.menuRows(fanGuide).get(0));
	}

	/** A tap on the bottom spacer does nothing; a change of the menu reloads it under its one header. */
	@Test
	public void spacerTapAndMenuChange() throws Exception {
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.edit().putString("FishID", "5").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.menuRows(main);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Selecting the last position scrolls the bottom spacer into view.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The tap lands 5 px below the top of the last child on screen, which is the spacer.
		int y = list.getChildAt(list.getChildCount() - 1).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// A second of idling lets any delayed click handling run; the test passes only if that
		// does not throw.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		ListAdapter before = list.getAdapter();
		// A change notified on the menu items URI of the selected instance makes the menu reload.
		main.getContentResolver().notifyChange(Uri.parse(main.getString(R.string.menuitems_uri, main.getPackageName(),
				settings.getLong("Selected_InstanceID", -1))), null);
		// Waits up to 500 rounds for a new adapter, which marks the reload.
		for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After the reload the list still has exactly one header, not a second one added on top.
		assertEquals(1, list.getHeaderViewsCount());
	}
}
