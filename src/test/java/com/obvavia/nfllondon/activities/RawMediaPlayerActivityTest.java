/*
 * Opens the trailer screen through the main screen's dispatcher and checks that its VideoView
 * plays the raw intro resource. Playback must resume at the saved position after the activity is
 * recreated, and the screen must finish when playback completes. The raw file is also checked to
 * begin like an MP4 file.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.obvavia.nfllondon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class RawMediaPlayerActivityTest {

	/** Trailer: plays raw intro, keeps its place across a restart, and closes when it completes. */
	@Test
	public void playsIntroFromSavedPositionAndClosesOnCompletion() throws Exception {
		ActivityController<RawMediaPlayerActivity> controller = Robolectric.buildActivity(RawMediaPlayerActivity.class,
				MediaLaunch.dispatch(26, "{}", "Trailer")).setup();
		ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.surface));
		assertEquals("android.resource://com.obvavia.nfllondon/" + R.raw.intro, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		InputStream clip = controller.get().getResources().openRawResource(R.raw.intro);
		// An MP4 starts with a 4-byte box size followed by the box type, so ftyp at offsets 4 to 7
		// marks a file of the MP4 family.
		byte[] header = new byte[8];
		assertEquals(8, clip.read(header));
		clip.close();
		assertEquals("ftyp", new String(header, 4, 4, "US-ASCII"));

		((VideoView) controller.get().findViewById(R.id.surface)).seekTo(1500);
		// The position set by seekTo(1500) must be saved and restored across recreate(): the new
		// VideoView reports 1500 and is in the started state again.
		controller.recreate();
		RawMediaPlayerActivity activity = controller.get();
		VideoView view = (VideoView) activity.findViewById(R.id.surface);
		video = shadowOf(view);
		assertEquals(1500, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		assertFalse(activity.isFinishing());
		// Robolectric plays no video, so the completion listener is called directly, and that call
		// must finish the activity.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}
}
