/*
 * Tests how TimelineListCell shows and hides its parts and what it reports, using rows read from
 * the JSON file stubs/www/feeds/timeline. The cell helper builds a cell for one row and attaches a
 * listener that writes each expand, collapse and dispatch into the shared calls list. Each test
 * then calls the cell's state setters or clicks its views, and checks which views are visible and
 * what the list holds. JUnit makes a new test instance for each test method, so every test starts
 * with a new activity and an empty list.
 */
package com.obvavia.nfllondon.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.dispatch.UriParams;
import com.obvavia.nfllondon.utils.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Job 5: TimelineListCell fills from the timeline feed's rows and keeps the cell state rules. */
@RunWith(RobolectricTestRunner.class)
public class TimelineListCellTest {

	/**
	 * Robolectric.setupActivity takes the activity through create, start and resume, so the cells
	 * and dialogs below have a live host and fragment manager.
	 */
	private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
	/**
	 * Holds events in order: "expand N" or "collapse N" with the cell's group position, or the
	 * dispatch URI exactly as the cell sent it.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * The group argument picks an inner array of the feed and the row argument picks an object
	 * within it, so cell(1, 0) is the first row of the second group.
	 */
	private TimelineListCell cell(int group, int row) throws Exception {
		// The path is relative to the working directory, so tests must be run from the project
		// folder; the file is read again for every cell.
		JSONArray feed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/www/feeds/timeline")), "UTF-8"));
		TimelineListCell cell = new TimelineListCell(activity, AppSettings.getInstance(activity), "%1$s");
		cell.setGroupPosition(group);
		cell.populateFromJson(feed.getJSONArray(group).getJSONObject(row));
		// The listener is attached after populateFromJson, so nothing the cell fires while it
		// fills can reach calls.
		cell.addCellListener(new TimelineListCell.TimelineCellListener() {
			public void onExpand(int groupPosition) {
				calls.add("expand " + groupPosition);
			}

			public void onCollapse(int groupPosition) {
				calls.add("collapse " + groupPosition);
			}

			public void onDispatch(String dispatchUri) {
				calls.add(dispatchUri);
			}
		});
		return cell;
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
	 */
	private static boolean shown(View cell, int id) {
		return cell.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void headerAndLastChildExpandAndCollapse() throws Exception {
		TimelineListCell header = cell(0, 0);
		header.setIsFirstOnTimeline(true);
		header.setIsExpanded(true);
		assertTrue(shown(header, R.id.list_item_time_line_point));
		assertFalse(shown(header, R.id.list_item_expand_button_layout));
		header.setIsGroupHeader(true);
		header.setShowMoreText(2);
		assertTrue(shown(header, R.id.list_item_expand_button_layout));
		assertEquals("2 more stories", ((TextView) header.findViewById(R.id.list_item_expand_button_text)).getText());
		// The click records "expand 0"; the next line sets the expanded state itself, because the
		// click alone is not relied on to hide the button.
		header.findViewById(R.id.list_item_expand_button).performClick();
		header.setIsExpanded(true);
		assertFalse(shown(header, R.id.list_item_expand_button_layout));

		TimelineListCell last = cell(0, 2);
		// The last child shows the divider and collapse button, and counts as a child item only
		// until it is made first on the timeline.
		last.setIsLastChildInGroup(true);
		assertTrue(last.isChildListItem());
		assertFalse(shown(last, R.id.list_item_time_line_point));
		assertTrue(shown(last, R.id.list_item_child_divider));
		assertTrue(shown(last, R.id.list_item_collapse_button_layout));
		last.findViewById(R.id.list_item_collapse_button).performClick();
		last.setIsFirstOnTimeline(true);
		assertFalse(last.isChildListItem());
		assertFalse(shown(last, R.id.list_item_collapse_button_layout));
		// Exactly two events in this order: the header's expand click, then the last child's
		// collapse click, both from group 0.
		assertEquals("[expand 0, collapse 0]", calls.toString());
	}

	@Test
	public void tapsDispatchStoriesWithTheRowAndPushedRowsShare() throws Exception {
		TimelineListCell story = cell(0, 1);
		story.contentView.performClick();
		String uri = calls.get(0);
		// The URI is the assertion message, so a failing check prints it; the row's object follows
		// URL-encoded, which is why the next check decodes it first.
		assertTrue(uri, uri.startsWith("content://com.obvavia.nfllondon/33?json={\"id\":\"2\",\"object\":\""));
		assertTrue(URLDecoder.decode(uri, "UTF-8").contains("\"Title\":\"Half time\""));

		// A pushed cell dispatches action 22 in place of 33, with the page URL as the message and
		// five empty custom fields.
		story.contentView.setPushState(ListCellContentView.PushState.Pushed);
		story.contentView.performClick();
		assertEquals("content://com.obvavia.APP_NAME/22?json={\"message\":\"http://127.0.0.1:8765/pages/site.html\","
				+ "\"custom1\":\"\",\"custom2\":\"\",\"custom3\":\"\",\"custom4\":\"\",\"custom5\":\"\"}", calls.get(1));

		TimelineListCell push = cell(1, 0);
		push.contentView.performClick();
		// The main looper is idled so that the dialog fragment's pending transaction commits
		// before the lookup by tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("TimelinePushNotificationDialogFragment");
		assertEquals("Gates open at 16:00. Have your pass ready.",
				((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
		// The push row's tap opened a dialog and dispatched nothing, so the list still holds only
		// the two story URIs.
		assertEquals(2, calls.size());

		TimelineListCell event = cell(2, 0);
		// The event flag is set before populating again, so that populateFromJson fills the row in
		// its event form.
		event.setIsEventCell(true);
		event.populateFromJson(new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/www/feeds/timeline")),
				"UTF-8")).getJSONArray(2).getJSONObject(0));
		event.contentView.setPushState(ListCellContentView.PushState.Pushed);
		event.contentView.performClick();
		assertTrue(calls.get(2).contains("\"message\":\"" + AppSettings.getInstance(activity)
				.getString("EventSocialCaption", "") + "\""));
		assertEquals("Starts on 6/1 7:00 PM", event.row3TextView.getText().toString());
		assertTrue(event.row3TextView.getVisibility() == View.VISIBLE);
	}

	/** A pushed row's text with quotes and backslashes reaches the share message as it is. */
	@Test
	public void pushedRowSharesQuotedText() throws Exception {
		TimelineListCell push = cell(1, 0);
		// The row is rebuilt from its own JSON with only Content replaced, so that the quotes and
		// backslash must survive encoding into the URI and UriParams decoding.
		push.populateFromJson(new JSONObject(push.getJsonObject()).put("Content", "Say \"hi\" at C:\\"));
		push.contentView.setPushState(ListCellContentView.PushState.Pushed);
		push.contentView.performClick();
		assertEquals("Say \"hi\" at C:\\", new UriParams(calls.get(0)).getString("message"));
	}

	/** A tap on a row whose URI has no action number dispatches nothing. */
	@Test
	public void uriWithoutActionDispatchesNothing() throws Exception {
		TimelineListCell story = cell(0, 1);
		story.setDispatchUri("content://com.obvavia.nfllondon");
		story.contentView.performClick();
		assertTrue(calls.isEmpty());
	}

	/** Gutter info shows in the gutter's first line, in both kinds of timeline cell. */
	@Test
	public void gutterInfoShowsInTheGutter() throws Exception {
		TimelineListCell listCell = cell(0, 0);
		listCell.setGutterInfo("7 PM");
		assertEquals("7 PM", listCell.gutterLine1.getText().toString());
		// TimelineCell is built directly, without feed data, to show that setGutterInfo works the
		// same there.
		TimelineCell cell = new TimelineCell(activity, AppSettings.getInstance(activity), "%1$s");
		cell.setGutterInfo("8 PM");
		assertEquals("8 PM", cell.gutterLine1.getText().toString());
	}
}
