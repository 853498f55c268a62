/*
 * Checks how PhotoShareActivity obtains the photo to share and passes it on. The photo can come
 * from a source dialog (camera or gallery), a content URI, a file path or a drawable name given as
 * extras. Gallery is a content provider registered under the media authority; it answers any query
 * with one DATA row naming a file the test created, so content URIs resolve to a real path. share
 * builds the launch intent with the message extra, photo writes a small file in the cache
 * directory, and chooseSource taps a dialog item. assertShared checks the chooser and SEND intent
 * that each successful route must end with.
 */
package com.obvavia.nfllondon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.dialogs.PhotoSourceDialog;
import com.obvavia.nfllondon.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {

	/** The gallery: its one photo lives at a path the test sets. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates sees the value; each test sets
		 * it before registering the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores uri, projection, selection and sort: any query returns one row with only the
			// MediaStore DATA column, holding path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Returning true reports that the provider started; the remaining operations return null
		 * or 0 without touching any data.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Intent share(String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShareActivity.class)
				.putExtra("com.seedlabs.message", "At the game today");
		// A null key leaves only the message extra, for the tests where the source dialog decides
		// where the photo comes from.
		return key == null ? intent : intent.putExtra(key, value);
	}

	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes make the file exist on disk, which the path route checks for.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	private static ShadowActivity chooseSource(PhotoShareActivity activity, int item) {
		// The source dialog is found by its tag "dialog"; as the tests show, item 0 starts the
		// camera and item 1 the gallery pick.
		PhotoSourceDialog dialog = (PhotoSourceDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(item);
		return shadowOf(activity);
	}

	private static void assertShared(PhotoShareActivity activity, Uri photo) {
		// Sharing goes through a chooser wrapping an ACTION_SEND intent. The same message must
		// appear as text, subject and title, and the screen must be finishing once the chooser has
		// started.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("At the game today", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("At the game today", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("At the game today", send.getStringExtra(Intent.EXTRA_TITLE));
		assertTrue(activity.isFinishing());
	}

	/** Photo share: with no photo the dialog offers the gallery; the picked photo is shared. */
	@Test
	public void sharesPhotoPickedFromGallery() throws Exception {
		Gallery.path = photo("picked.jpg").getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Going through MediaLaunch.dispatch from the main screen also checks that the menu action
		// reaches PhotoShareActivity carrying the message from its JSON.
		Intent intent = MediaLaunch.dispatch(21, "{\"message\":\"At the game today\"}", "Share a Photo");
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();

		ShadowActivity.IntentForResult pick = chooseSource(activity, 1).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertFalse(activity.isFinishing());

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
		assertShared(activity, Uri.fromFile(new File(Gallery.path)));
	}

	/** A photo's content URI is resolved through MediaStore's DATA column and that file is shared. */
	@Test
	public void sharesPhotoGivenByContentUri() throws Exception {
		Gallery.path = photo("given.jpg").getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// The content URI is resolved to a path through the DATA column, and the file there is
		// shared rather than the content URI itself.
		Intent intent = share(null, null).putExtra("com.seedlabs.photo_uri", Uri.parse("content://media/external/images/media/3"));
		assertShared(Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get(), Uri.fromFile(new File(Gallery.path)));
	}

/**
 * Item 0 requests ACTION_IMAGE_CAPTURE with an output URI inside the GameDay storage folder; once
 * the camera reports success, the file at that URI is shared.
 */
@Test
	public void sharesPhotoTakenWithCameraIntoTheEventFolder() throws Exception {
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, share(null, null)).setup().get();
		ShadowActivity.IntentForResult capture = chooseSource(activity, 0).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The expected folder comes from StorageUtils with the same GameDay name. Only the parent
		// directory and the .jpg ending are compared, because the file name itself is generated.
		File folder = StorageUtils.getStorageDirectory(activity, "GameDay", false, false);
		assertEquals(folder, new File(output.getPath()).getParentFile());
		assertTrue(output.getPath().endsWith(".jpg"));

		// Creates the empty output file as a camera would before it reports RESULT_OK.
		new FileOutputStream(output.getPath()).close();
		// A null data intent is what camera apps commonly return when EXTRA_OUTPUT is set, so the
		// activity has to rely on the URI it chose itself.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertShared(activity, output);
	}

	/** The screen is recreated while the camera is in front: the photo it took is still shared. */
	@Test
	public void sharesCameraPhotoAfterTheScreenIsRecreated() throws Exception {
		// recreate() destroys the activity and restores it from saved state. The new instance
		// receives the camera result and must still share the file the old instance chose.
		ActivityController<PhotoShareActivity> controller = Robolectric.buildActivity(PhotoShareActivity.class, share(null, null)).setup();
		ShadowActivity.IntentForResult capture = chooseSource(controller.get(), 0).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new FileOutputStream(output.getPath()).close();
		PhotoShareActivity activity = controller.recreate().get();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertShared(activity, output);
	}

	@Test
	public void cancelledPickOrCaptureClosesTheScreen() {
		// Source 0 is the camera and 1 the gallery; the cancellation of each is checked in turn.
		for (int source = 0; source < 2; source++) {
			PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class, share(null, null)).setup().get();
			ShadowActivity.IntentForResult request = chooseSource(activity, source).getNextStartedActivityForResult();
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
			assertTrue(activity.isFinishing());
			// Drains every started intent, including the pick or capture request itself, and
			// requires that none is a chooser, so nothing was shared.
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
				assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
			}
		}
	}

	@Test
	public void givenPhotoIsSharedAtOnceOnlyWhenItExists() throws Exception {
		// A path to an existing file is shared at once with no dialog. The same path with .missing
		// appended does not exist, so nothing starts, the screen stays open and no source dialog
		// is added.
		File file = photo("given.jpg");
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class,
				share("com.seedlabs.photo_path", file.getPath())).setup().get();
		assertShared(activity, Uri.fromFile(file));

		activity = Robolectric.buildActivity(PhotoShareActivity.class,
				share("com.seedlabs.photo_path", file.getPath() + ".missing")).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void resourceNameShowsThatDrawable() {
		// The resource extra names a drawable by its name; the image view must be created from
		// that resource id, and no source dialog appears.
		PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class,
				share("com.seedlabs.photo_resource", "pointer_timeline")).setup().get();
		ImageView photo = (ImageView) activity.findViewById(R.id.photo_view);
		assertEquals(R.drawable.pointer_timeline, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
