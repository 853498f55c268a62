/*
 * Checks detail screens end to end against the stub server. Dispatching a detail URI yields an
 * intent, the activity is built from it, and the test waits until the fragment's detail_layout has
 * the expected number of children. The first test checks the event's twelve controls by class,
 * visibility and text, then one item of each other data type. The second test changes favorite,
 * vote, rating and notes. It reads them back through the content provider, then again from a fresh
 * activity.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.StatsController;
import com.obvavia.nfllondon.dispatch.ActionUris;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.fragments.DataDetailFragment;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.views.DetailSubmenuBarView;
import com.obvavia.nfllondon.views.DetailTextControlView;
import com.obvavia.nfllondon.views.HtmlControlView;
import com.obvavia.nfllondon.views.ItemListControlView;
import com.obvavia.nfllondon.views.ListControlView;
import com.obvavia.nfllondon.views.MainImageView;
import com.obvavia.nfllondon.views.MapControlView;
import com.obvavia.nfllondon.views.RatingView;
import com.obvavia.nfllondon.views.SlideshowView;
import com.obvavia.nfllondon.views.VoteView;
import com.obvavia.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: a Detail action shows the item's controls from its DetailContentControls rows. */
@RunWith(RobolectricTestRunner.class)
public class DataDetailActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// A BindException means the port is already taken, and the tests go on against the server
		// already there.
		try {
			StubServer.start();
		} catch (java.net.BindException e) {
			// another test run on this machine serves the same folder
		}
	}

	/** The Intent a dispatched action URI starts. */
	public static Intent dispatch(String uri) {
		// A plain activity acts as caller. The started intent is read from the application's
		// shadow rather than the caller's.
		Activity caller = Robolectric.setupActivity(Activity.class);
		Dispatcher.dispatch(caller, caller, AppSettings.getInstance(caller), null, "Page", uri);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String detailUri(int id, DataType type, int index, int... pagingSet) {
		// The package is fixed to the app's own, so the URI targets this app's detail screen.
		return ActionUris.buildDetailUri("com.obvavia.nfllondon", id, type, index, pagingSet);
	}

	/** Runs the main thread until the condition holds (loaders work on background threads). */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling with a 10 ms sleep, about 5 s. It returns even if the
		// condition never held, so the caller's assertions report the failure.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The detail's controllers once the controls and the lists in them have loaded. */
	public static ViewGroup controls(final DataDetailActivity activity, final int count) throws Exception {
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				DataDetailFragment fragment = activity.getDetailFragment();
				// The check is null-safe until the fragment and its view exist. count is a
				// minimum, so extra children also end the wait.
				View layout = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.detail_layout);
				return layout != null && ((ViewGroup) layout).getChildCount() >= count;
			}
		});
		// A further 300 ms and one idle let lists inside the controls finish loading after the
		// controllers appear.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) activity.getDetailFragment().getView().findViewById(R.id.detail_layout);
	}

	public static View control(ViewGroup controls, int index) {
		// Each controller is a group whose second child holds the control view as its first child;
		// on the event, index 11 is the VoteView.
		return ((ViewGroup) ((ViewGroup) controls.getChildAt(index)).getChildAt(1)).getChildAt(0);
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of a control's "show more" bar: "Show more" while it is minimized. */
	public static String moreText(ViewGroup controls, int index) {
		// The controller's third child is the show-more bar.
		return text(((ViewGroup) controls.getChildAt(index)).getChildAt(2));
	}

	@Test
	public void detailShowsItsControlsInOrder() throws Exception {
		// Event 1 at data type index 1 opens the detail whose twelve controls are checked below.
		Intent intent = dispatch(detailUri(1, DataType.Event, 1));
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		ViewGroup controls = controls(activity, 12);

		// Order matters: entry i is the class of the control at child i.
		Class<?>[] types = { MainImageView.class, DetailTextControlView.class, StatsController.class, DetailTextControlView.class,
				SlideshowView.class, HtmlControlView.class, MapControlView.class, DetailSubmenuBarView.class, ListControlView.class,
				ItemListControlView.class, RatingView.class, VoteView.class };
		assertEquals(types.length, controls.getChildCount());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], control(controls, i).getClass());
			assertEquals(View.VISIBLE, controls.getChildAt(i).getVisibility());
		}
		assertEquals("Kickoff Game", text(control(controls, 1)));
		assertEquals("Gates open 16:00", text(((ViewGroup) control(controls, 2)).getChildAt(0)));
		assertEquals("Average rating: 4.5", text(((ViewGroup) control(controls, 2)).getChildAt(2)));
		assertEquals("The season opener at the stadium.", text(control(controls, 3)));
		assertEquals("Show more", moreText(controls, 3));
		assertEquals("Gate A", text(((ViewGroup) control(controls, 6)).getChildAt(0)));
		assertEquals(3, ((ViewGroup) control(controls, 7)).getChildCount());
		assertEquals("Team A\nThe home side", text(((ViewGroup) control(controls, 8)).getChildAt(0)));
		assertEquals(2, ((ViewGroup) control(controls, 9)).getChildCount());
		assertEquals("Votes: 5", text(((ViewGroup) control(controls, 11)).getChildAt(0)));
		// The slideshow and the main image load asynchronously, so the test waits until the slide
		// row has children and the image has a drawable.
		final ViewGroup slideshow = (ViewGroup) control(controls, 4);
		final MainImageView image = (MainImageView) control(controls, 0);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Child 1 of SlideshowView is its horizontal scroller, and the scroller's child 0
				// is the slide row, as SlideshowView's constructor builds them.
				return ((ViewGroup) ((ViewGroup) slideshow.getChildAt(1)).getChildAt(0)).getChildCount() > 0 && image.getDrawable() != null;
			}
		});
		assertEquals("Photo Slideshow", text(slideshow.getChildAt(0)));
		// Each ImageURL in the slideshow's feed becomes one child of the slide row.
		assertEquals(2, ((ViewGroup) ((ViewGroup) slideshow.getChildAt(1)).getChildAt(0)).getChildCount());
		assertNotNull(image.getDrawable());

		// every other data type opens its item with the controls of its own rows, all shown
		Object[][] items = { { DataType.Item, 0, 2, "Team B", 6 }, { DataType.SubItem, 0, 3, "Coach", 2 },
				{ DataType.Vendor, 0, 1, "Burger Stand", 4 }, { DataType.VendorItem, 0, 2, "Team Scarf", 2 },
				{ DataType.Sponsor, 0, 1, "Cola Co", 3 }, { DataType.List, 1, 2, "Can I bring a bag?", 3 } };
		// Each row gives the data type, data type index, id, expected title and control count;
		// Item 2 at index 0 is "Team B" with 6 controls, all of them visible.
		for (Object[] item : items) {
			DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class,
					dispatch(detailUri((Integer) item[2], (DataType) item[0], (Integer) item[1]))).setup().get();
			ViewGroup shown = controls(detail, (Integer) item[4]);
			assertEquals(item[3], detail.getDetailFragment().getDetailItem().title);
			assertEquals(item[4], shown.getChildCount());
			for (int i = 0; i < shown.getChildCount(); i++) {
				assertEquals(item[3] + " control " + i, View.VISIBLE, shown.getChildAt(i).getVisibility());
			}
		}
	}

	/** One row of the item's user data or notes through the provider ("" when there is none). */
	public static String userData(String path, String column) {
		// Queries the app's own provider for one column, with no selection.
		android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				android.net.Uri.parse("content://com.obvavia.nfllondon/" + path), new String[] { column }, null, null, null);
		try {
			// Only the first row is read, and an empty result gives "".
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/** Job 2: favorites, votes, ratings and notes are written through the provider and shown. */
	@Test
	public void favoritesVotesRatingsAndNotesAreKept() throws Exception {
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class, dispatch(detailUri(1, DataType.Event, 1))).setup().get();
		ViewGroup controls = controls(activity, 12);
		com.obvavia.nfllondon.models.DetailItem item = activity.getDetailFragment().getDetailItem();
		// The stub data starts this item as a favorite.
		assertTrue(item.favorite);

		// Menu item 1 toggles the favorite. The first click drops the total to 11 and writes 0,
		// and the second brings it back to 12 and writes 1.
		shadowOf(activity).clickMenuItem(1);
		assertFalse(item.favorite);
		assertEquals(11, item.totalFavorites);
		assertEquals("0", userData("userdata/parent/1/type/2", "Favorite"));
		shadowOf(activity).clickMenuItem(1);
		assertEquals(12, item.totalFavorites);
		assertEquals("1", userData("userdata/parent/1/type/2", "Favorite"));

		VoteView vote = (VoteView) control(controls, 11);
		// Child 1 of VoteView is the vote button. Idling lets the dialog show, and it is then the
		// latest dialog.
		vote.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The total goes from 5 to 6, so totals are counted for this type, and the button is
		// disabled afterwards.
		assertEquals("Votes: 6", text(vote.getChildAt(0)));
		assertFalse(vote.getChildAt(1).isEnabled());
		assertEquals("1", userData("userdata/parent/1/type/2", "Vote"));

		RatingView rating = (RatingView) control(controls, 10);
		android.widget.RatingBar stars = (android.widget.RatingBar) rating.getChildAt(0);
		stars.setRating(2f);
		// The listener is called directly with fromUser true, as a touch would call it.
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2f, true);
		assertEquals("Average rating: 4.5 · Your rating: 2", text(rating.getChildAt(1)));
		assertEquals(2d, Double.parseDouble(userData("userdata/parent/1/type/2", "Rating")), 0);

		// Menu item 2 opens the notes dialog, whose view is the EditText that is filled in.
		shadowOf(activity).clickMenuItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog notes = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) shadowOf(notes).getView()).setText("Meet at gate A");
		notes.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Meet at gate A", item.notes);

		// a new visit reads them all back
		DataDetailActivity again = Robolectric.buildActivity(DataDetailActivity.class, dispatch(detailUri(1, DataType.Event, 1))).setup().get();
		// A new activity opened from the same URI must read notes, favorite, vote and rating back
		// from storage.
		controls = controls(again, 12);
		item = again.getDetailFragment().getDetailItem();
		assertEquals("Meet at gate A", item.notes);
		assertTrue(item.favorite && item.vote);
		assertEquals(2d, item.rating, 0);
	}
}
