/*
 * Opens DataDetailActivity from Intents made by dispatching detail URIs, using the helpers of
 * DataDetailActivityTest, which also starts the local server. It then checks the controls the
 * detail fragment laid out. Settings written through the AppSettings editor before an activity
 * opens decide which controls it shows and how they behave. The tests cover left-out and hidden
 * controls, fallbacks to an item's own fields, taps that start Intents, toggling favorites, and
 * swiping through a paging set.
 */
package com.obvavia.nfllondon.fragments;

import static com.obvavia.nfllondon.activities.DataDetailActivityTest.control;
import static com.obvavia.nfllondon.activities.DataDetailActivityTest.controls;
import static com.obvavia.nfllondon.activities.DataDetailActivityTest.detailUri;
import static com.obvavia.nfllondon.activities.DataDetailActivityTest.dispatch;
import static com.obvavia.nfllondon.activities.DataDetailActivityTest.text;
import static com.obvavia.nfllondon.activities.DataDetailActivityTest.userData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvavia.nfllondon.activities.DataDetailActivity;
import com.obvavia.nfllondon.activities.DataDetailActivityTest;
import com.obvavia.nfllondon.controllers.ControlController;
import com.obvavia.nfllondon.models.DetailItem;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.views.DetailSubmenuBarView;
import com.obvavia.nfllondon.views.DetailTextControlView;
import com.obvavia.nfllondon.views.ListControlView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the detail's controls, taps and favorites. */
@RunWith(RobolectricTestRunner.class)
public class DataDetailFragmentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Reuses the server start of DataDetailActivityTest, whose helpers the tests here rely on.
		DataDetailActivityTest.startServer();
	}

	private static DataDetailActivity open(Intent intent) {
		// Runs the full create, start and resume so the detail fragment has laid out its controls.
		return Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
	}

	private static AppSettings.PreferenceEditor settings() {
		// Returns an editor on the application's settings; callers chain their puts and must
		// commit.
		return AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit();
	}

	/** Empty fields, switched-off features and empty lists leave their controls out or hidden. */
	@Test
	public void controlsWithoutContentAreLeftOutOrHidden() throws Exception {
		// With these two settings the Event item 2 lays out six controls, the description expanded
		// so its button reads "Show less".
		settings().putString("ExpandDescription", "1").putString("EventFeatureFlags", "9").commit();
		ViewGroup controls = controls(open(dispatch(detailUri(2, DataType.Event, 1))), 6);

		assertEquals(6, controls.getChildCount());
		assertEquals("Fan Rally", text(control(controls, 0)));
		assertTrue(control(controls, 1) instanceof com.obvavia.nfllondon.controllers.StatsController);
		// The stats control is added but hidden, and so is the last control; the submenu bar at
		// index 3 holds two entries.
		assertEquals(View.GONE, controls.getChildAt(1).getVisibility());
		assertEquals("Show less", DataDetailActivityTest.moreText(controls, 2));
		assertEquals(2, ((DetailSubmenuBarView) control(controls, 3)).getChildCount());
		assertEquals("Team B\nThe visitors", text(((ViewGroup) control(controls, 4)).getChildAt(0)));
		assertEquals(View.GONE, controls.getChildAt(5).getVisibility());
	}

	/** An empty Custom shows the item's own field; a custom list shows its list number's rows. */
	@Test
	public void listItemFallsBackToItsFieldsAndShowsItsCustomList() throws Exception {
		DataDetailActivity activity = open(dispatch(detailUri(1, DataType.List, 1)));
		ViewGroup controls = controls(activity, 3);

		assertEquals(3, controls.getChildCount());
		// With an empty Custom, the text control shows the item's own field instead.
		assertEquals("Two hours before kickoff.", ((DetailTextControlView) control(controls, 1)).getText().toString());
		ListControlView list = (ListControlView) control(controls, 2);
		assertEquals("Underground\nTransport", text(list.getChildAt(0)));
		assertEquals("Show more", DataDetailActivityTest.moreText(controls, 1));

		// Tapping the first row of the custom list starts a DataDetailActivity for id 3 with type
		// 80 and list number 2.
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DataDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3L, detail.getLongExtra("com.seedlabs.id", 0));
		assertEquals(80, detail.getIntExtra("com.seedlabs.detail_type", 0));
		assertEquals(2, detail.getIntExtra("com.seedlabs.generic_list_number", 0));
	}

	/** The map, a link, a related item, the slideshow and the site dispatch their actions; the description unfolds. */
	@Test
	public void tapsDispatchTheirActions() throws Exception {
		// A minimized height of 10 makes the description start collapsed to 10 px.
		settings().putString("CustomEventminimizedHeight", "10").commit();
		DataDetailActivity activity = open(dispatch(detailUri(1, DataType.Event, 1)));
		ViewGroup controls = controls(activity, 12);

		// With twelve controls, index 6 is the map, 9 a link, 8 a related item, 4 the slideshow
		// and 7 the site.
		control(controls, 6).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obvavia.nfllondon.activities.MapActivity", map.getComponent().getClassName());
		assertEquals("stadium", map.getStringExtra("com.seedlabs.map"));

		((ViewGroup) control(controls, 9)).getChildAt(0).performClick();
		assertEquals("http://127.0.0.1:8765/pages/tickets.html", shadowOf(activity).getNextStartedActivity().getDataString());

		((ViewGroup) control(controls, 8)).getChildAt(0).performClick();
		Intent team = shadowOf(activity).getNextStartedActivity();
		assertEquals(1L, team.getLongExtra("com.seedlabs.id", 0));
		assertEquals(3, team.getIntExtra("com.seedlabs.detail_type", 0));

		control(controls, 4).performClick();
		Intent slideshow = shadowOf(activity).getNextStartedActivity();
		assertTrue(slideshow.getStringExtra("com.seedlabs.fileuri").endsWith("Feedinator/1/1/feed.json"));

		((ViewGroup) control(controls, 7)).getChildAt(0).performClick();
		assertEquals("http://127.0.0.1:8765/pages/kickoff.html", shadowOf(activity).getNextStartedActivity().getDataString());

		// Child 1 of the description is its text and child 2 the button that unfolds it; the
		// button is visible because the text is taller than 10 px.
		ControlController description = (ControlController) controls.getChildAt(3);
		assertEquals(10, description.getChildAt(1).getHeight());
		assertEquals(View.VISIBLE, description.getChildAt(2).getVisibility());
		description.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the click and an idle of the main looper, the text is taller than its minimized 10
		// px.
		assertTrue(description.getChildAt(1).getHeight() > 10);
	}

	/** A favorite's total never drops below 0 and changes only when totals are on. */
	@Test
	public void favoriteTotalStaysAtZeroOrOff() throws Exception {
		ContentValues favorite = new ContentValues();
		favorite.put("Favorite", 1);
		// Item 2 is marked as a favorite beforehand with no total stored. Toggling returns false,
		// leaves the total at 0 rather than -1, and writes "0".
		DisplayUtils.writeUserData(RuntimeEnvironment.getApplication(), 2, DataType.Item, favorite);
		DataDetailActivity teamB = open(dispatch(detailUri(2, DataType.Item, 0)));
		controls(teamB, 3);
		DetailItem item = teamB.getDetailFragment().getDetailItem();
		assertTrue(item.favorite);
		assertFalse(teamB.getDetailFragment().toggleFavorite(true));
		assertEquals(0, item.totalFavorites);
		assertEquals("0", userData("userdata/parent/2/type/3", "Favorite"));

		// With ItemFeatureFlags set to "1", toggling item 1 returns true and writes "1", while its
		// total stays 0.
		settings().putString("ItemFeatureFlags", "1").commit();
		DataDetailActivity teamA = open(dispatch(detailUri(1, DataType.Item, 0)));
		controls(teamA, 3);
		assertTrue(teamA.getDetailFragment().toggleFavorite(true));
		assertEquals(0, teamA.getDetailFragment().getDetailItem().totalFavorites);
		assertEquals("1", userData("userdata/parent/1/type/3", "Favorite"));
	}

	/** With a paging set the items page by swipes; the menu acts on the page shown. */
	@Test
	public void pagingSetPagesThroughItsItems() throws Exception {
		// Opens Event item 2 with a paging set of items 1 and 2, so the pager has two pages and
		// starts on "Fan Rally".
		DataDetailActivity activity = open(dispatch(detailUri(2, DataType.Event, 1, 1, 2)));
		controls(activity, 3);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(com.obvavia.nfllondon.R.id.detail_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Fan Rally", activity.getDetailFragment().getDetailItem().title);

		// Paging to 0 shows "Kickoff Game", and the menu item clicked there writes its Favorite
		// value for item 1, the page shown, not for item 2.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kickoff Game", activity.getDetailFragment().getDetailItem().title);
		shadowOf(activity).clickMenuItem(1);
		assertEquals("0", userData("userdata/parent/1/type/2", "Favorite"));
	}
}
