/*
 * Dispatches a fixed static-detail action URI through DataDetailActivityTest's helpers and builds
 * the StaticDataDetailActivity it starts. It checks the four controls in order: main image, action
 * button, a link bar with Website and Share, and a description shown expanded. It then clicks the
 * action button and expects an ACTION_VIEW intent for the sponsor page on the stub server.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.views.DetailSubmenuBarView;
import com.obvavia.nfllondon.views.DetailTextControlView;
import com.obvavia.nfllondon.views.MainImageView;
import com.obvavia.nfllondon.views.StaticDetailActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a StaticDetail action shows image, action button, link bar and expanded description. */
@RunWith(RobolectricTestRunner.class)
public class StaticDataDetailActivityTest {

	/**
	 * Action URI with its JSON parameters inline; the title and texts asserted below depend on the
	 * stub data these values select.
	 */
	private static final String OUR_SPONSOR = "content://com.obvavia.nfllondon/36?json={\"id\":\"1\",\"datatype\":\"20\",\"datatypeindex\":\"0\",\"pagingset\":[]}";

	@Test
	public void staticDetailShowsItsFixedControls() throws Exception {
		Intent intent = DataDetailActivityTest.dispatch(OUR_SPONSOR);
		assertEquals(StaticDataDetailActivity.class.getName(), intent.getComponent().getClassName());
		StaticDataDetailActivity activity = Robolectric.buildActivity(StaticDataDetailActivity.class, intent).setup().get();
		// The container is fetched through DataDetailActivityTest's helper with the expected
		// control count of 4.
		ViewGroup controls = DataDetailActivityTest.controls(activity, 4);

		assertEquals(4, controls.getChildCount());
		assertTrue(DataDetailActivityTest.control(controls, 0) instanceof MainImageView);
		StaticDetailActionButton action = (StaticDetailActionButton) DataDetailActivityTest.control(controls, 1);
		assertEquals("Get the fan offer", action.getText().toString());
		DetailSubmenuBarView links = (DetailSubmenuBarView) DataDetailActivityTest.control(controls, 2);
		assertEquals("Website", DataDetailActivityTest.text(links.getChildAt(0)));
		assertEquals("Share", DataDetailActivityTest.text(links.getChildAt(1)));
		DetailTextControlView description = (DetailTextControlView) DataDetailActivityTest.control(controls, 3);
		assertEquals("Refreshing the fans since 1900.", description.getText().toString());
		// The toggle already reads Show less, so the description starts expanded.
		assertEquals("Show less", DataDetailActivityTest.moreText(controls, 3));
		// All four controls must be visible, not merely present in the container.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, controls.getChildAt(i).getVisibility());
		}
		// The title is read from the action bar's custom view, not from its standard title.
		TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title);
		assertEquals("Cola Co", title.getText().toString());

		action.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:8765/pages/sponsor.html", web.getDataString());
	}
}
