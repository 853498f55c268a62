/*
 * Checks the dialog controls at a density of 2, so every expected pixel value is a dp value
 * doubled or an image size in pixels. Each test builds its controls on the MainActivity made in
 * setUp. It then reads back layout params, padding, backgrounds and color filters. The scroll view
 * test feeds synthetic events straight to onInterceptTouchEvent, so its DOWN must come first to
 * set the point that later MOVEs are measured from.
 */
package com.obvavia.nfllondon.ctcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.MainActivity;
import com.obvavia.nfllondon.ctcontrols.button.ButtonView;
import com.obvavia.nfllondon.ctcontrols.button.DialogTextView;
import com.obvavia.nfllondon.ctcontrols.containers.BaseContainer;
import com.obvavia.nfllondon.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.nfllondon.ctcontrols.containers.HeaderContainer;
import com.obvavia.nfllondon.ctcontrols.containers.SpacedRowContainer;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the dialog controls (at density 2, so dp and px differ; native graphics scale images as a device does). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogControlsTest {
	/**
	 * A fresh activity for each test, used as the context and host of every control built here.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		// Stores a FishID before the activity is created; commit writes it synchronously, so the
		// value is in place when setupActivity runs.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).edit().putString("FishID", "5").commit();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * Builds a one-pointer event at x = 5 with down time and event time both set to now; the tests
	 * vary only the action and y.
	 */
	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
	}

	@Test
	public void headerContainerShowsTitleAndContent() {
		HeaderContainer dialog = new HeaderContainer(activity, "Photo Options");
		DialogTextView text = new DialogTextView(activity, dialog.getContentView());
		text.setText("Copy the message?");
		dialog.getContentView().addView(text);
		dialog.show();
		// Idling the main looper runs the messages that show queued, so the dialog and its views
		// exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.getDialog().isShowing());
		View content = dialog.getDialog().findViewById(R.id.body);
		assertEquals("Photo Options", ((TextView) dialog.getDialog().findViewById(R.id.header_title)).getText().toString());
		// The container that holds the added text is the first child of the body view.
		BaseContainer container = (BaseContainer) ((LinearLayout) ((android.view.ViewGroup) content).getChildAt(0));
		assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());
		assertEquals(text, container.getChildAt(0));
		// DialogTextView takes the host margin as pixels, the container its padding in dp
		assertEquals(20, ((LinearLayout.LayoutParams) text.getLayoutParams()).leftMargin);
		// The container's 20 dp of padding becomes 40 px at density 2.
		assertEquals(40, container.getPaddingBottom());
	}

	@Test
	public void rowsAndButtonsLayOutInDp() {
		BaseContainer container = new BaseContainer(activity);
		SpacedRowContainer row = new SpacedRowContainer(activity, container);
		// A row's 20 dp top and left margins become 40 px.
		assertEquals(40, ((LinearLayout.LayoutParams) row.getLayoutParams()).topMargin);
		assertEquals(40, ((LinearLayout.LayoutParams) row.getLayoutParams()).leftMargin);
		ButtonView left = new ButtonView(activity, container, 1);
		ButtonView right = new ButtonView(activity, container, 1);
		row.addView(left);
		row.addView(right);
		// Each button gets 10 px (5 dp) on its side facing its neighbour, so the pair sit 20 px
		// apart.
		assertEquals(10, ((LinearLayout.LayoutParams) left.getLayoutParams()).rightMargin);
		assertEquals(10, ((LinearLayout.LayoutParams) right.getLayoutParams()).leftMargin);
		// a button's height is its skin image's (button.png is 40 px high)
		assertEquals(40, right.getLayoutParams().height);
		// 20 dp of padding becomes 40 px.
		assertEquals(40, right.getPaddingLeft());

		// Pressing tints the background with selected_btn_gray using SRC_ATOP. Releasing puts a
		// transparent filter in its place rather than removing the filter, which is why the second
		// check compares against a transparent PorterDuffColorFilter.
		left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.selected_btn_gray), PorterDuff.Mode.SRC_ATOP), left.getBackground().getColorFilter());
		left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
		assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP), left.getBackground().getColorFilter());
	}

	@Test
	public void scrollViewTakesDragsOverTenPixels() {
		// Built with null attributes, so only the constructor's defaults apply.
		CTContainerScrollView scroll = new CTContainerScrollView(activity, null);
		// DOWN at y = 100 sets the start. A MOVE to 110 is exactly 10 px and is not intercepted. A
		// MOVE to 89 is 11 px away in the other direction and is intercepted, so the distance
		// counts either way.
		scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		assertFalse(scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 110)));
		assertTrue(scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 89)));
	}
}
