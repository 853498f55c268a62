/*
 * Takes one photo from the first source the intent supplies and hands it to the system share
 * chooser, finishing once the chooser starts. A content URI and a plain file path each go straight
 * to sharePhoto, while a drawable name is only displayed. With no extras at all, PhotoSourceDialog
 * calls back into openPhotoSource, which starts the camera or gallery, and onActivityResult turns
 * the returned image into photoFile before calling sharePhoto. photoFile and photoPath are shared
 * by every branch, and photoName is saved in the instance state so the camera result can find its
 * file after the activity is recreated.
 */
package com.obvavia.nfllondon.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.obvavia.analytics.AnalyticsTracker;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.listeners.PhotoSourceListener;
import com.obvavia.nfllondon.fragments.dialogs.PhotoSourceDialog;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a photo from a content URI, a file path or the user's choice of camera or gallery, then
 * hands it to an ACTION_SEND chooser and finishes. A drawable name is only shown.
 */
public class PhotoShareActivity extends BaseFragmentActivity implements
        PhotoSourceListener {
    private ImageView photoView;
    private File photoFile;
    private String shareMessage;
    private String photoPath;
    private String photoName;
    private Context context;
    /**
     * Request codes that let onActivityResult tell a gallery pick (0) from a camera capture (1).
     */
    private final int pickRequestCode = 0;
    private final int captureRequestCode = 1;
    private ProgressDialog progressDialog;
    private MediaScannerConnection mediaScanner;

    /**
     * Makes the captured file known to the media store: connecting triggers a scan of photoFile,
     * and completion disconnects. photoFile is read when the connection opens, so it must be
     * assigned before connect() is called.
     */
    private MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient() {

        public void onMediaScannerConnected() {
            mediaScanner.scanFile(photoFile.getPath(), null);

        }

        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceData) {
        AnalyticsTracker.startSession(this);
        context = this;
        setTitleText("Post Photo");
        super.onCreate(savedInstanceData);
        setContentView(R.layout.photo_share);
        // The camera writes to the file openPhotoSource named; keep that name if this screen is
        // recreated while the camera is in front.
        if (savedInstanceData != null) {
            photoName = savedInstanceData.getString("photoName");
        }
        Bundle extras = getIntent().getExtras();
        // Deliberately local and shadows the field; the field is only set at the moment a source
        // actually resolves to a file.
        String photoPath = null;
        Uri dataUri = null;
        String resource = null;
        if (extras != null) {
            dataUri = extras.getParcelable("com.seedlabs.photo_uri");
            photoPath = extras.getString("com.seedlabs.photo_path");
            resource = extras.getString("com.seedlabs.photo_resource");
            shareMessage = extras.getString("com.seedlabs.message");
        }
        Resources resources = getResources();
        View root = findViewById(R.id.photo_layout_root);
        // String.format fills the file name into the pattern returned by getImageBasePath to build
        // the background image path.
        root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(
                getImageBasePath(), "back_detail.png")));
        setRootLayout(root);

        // Sources are tried in a fixed order: URI, then path, then resource name, then the dialog.
        // If the URI query returns no row, nothing is shared and no dialog appears, so the empty
        // screen stays open.
        if (dataUri != null) {
            Cursor cursor = getContentResolver().query(dataUri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null,
                    null);
            if (cursor.moveToFirst()) {
                String imageFilePath = cursor.getString(0);

                this.photoPath = imageFilePath;
                photoFile = new File(imageFilePath);
                // sharePhoto only calls finish(), which does not return early, so the cursor below
                // is still closed.
                sharePhoto();
            }

            cursor.close();
        } else if (!StringUtils.isEmpty(photoPath)) {
            this.photoPath = photoPath;
            photoFile = new File(photoPath);
            sharePhoto();
        } else if (!StringUtils.isEmpty(resource)) {

            // Resource names are only displayed; this branch never shares anything or finishes.
            setPhotoFromResource(resource);
        } else {
            PhotoSourceDialog photoSource = PhotoSourceDialog.newInstance();
            // The dialog reports the user's choice through openPhotoSource on this activity.
            photoSource.setListener(this);
            photoSource.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected boolean isBackButtonEnabled() {

        return false;
    }

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the "Loading..." dialog that openPhotoSource opened, whatever the result or
        // request code.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        // A successful pick with no data URI, or with a URI whose query has no row, leaves the
        // activity open without sharing.
        if (requestCode == pickRequestCode) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    Cursor cursor = getContentResolver().query(
                            selectedImageUri,
                            new String[] { MediaStore.Images.Media.DATA }, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        photoPath = cursor.getString(0);
                        photoFile = new File(photoPath);
                        sharePhoto();
                    }

                    cursor.close();
                }
            } else
                finish();
        } else if (requestCode == captureRequestCode) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the same directory and file name that openPhotoSource gave the camera,
                // using photoName restored from the saved state. For example, photoName "<millis>"
                // resolves to "<millis>.jpg" in the event's storage directory.
                photoFile = new File(StorageUtils.getStorageDirectory(context,
                        getEventName(), false, false), photoName + ".jpg");
                photoPath = photoFile.getPath();
                // The scan runs asynchronously; sharing does not wait for it to finish.
                mediaScanner = new MediaScannerConnection(context, scanClient);
                mediaScanner.connect();
                sharePhoto();
            } else {
                finish();
            }
        } else {
            // Any other request code closes the activity.
            finish();
        }
    }

    private void setPhotoFromResource(String resource) {

        photoView = (ImageView) findViewById(R.id.photo_view);
        // getIdentifier looks the name up among this package's drawables and returns 0 when no
        // drawable has that name.
        photoView.setImageResource(getResources().getIdentifier(resource, "drawable",
                getPackageName()));
    }

    private void sharePhoto() {
        // If the file is missing, for example because the camera never wrote it, nothing is shared
        // and the activity stays open.
        if (photoFile.exists()) {
            // Share photo via any available app.
            Map<String, String> parameters = new HashMap<String, String>();

            parameters.put("ShareImage", "YES");
            FlurryAgent.logEvent("Menu Touch", parameters, false);
            Intent share = new Intent(Intent.ACTION_SEND);

            // When the task is later reset, the activities started from the chooser are cleared
            // from it.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));

            // The same message is placed in text, subject and title so a share target that reads
            // any one of them receives it.
            if (!StringUtils.isEmpty(shareMessage)) {
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                share.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
                share.putExtra(Intent.EXTRA_TITLE, shareMessage);
            }
            startActivity(Intent.createChooser(share, "Share via"));
            // The activity finishes as soon as the chooser has been launched; it does not wait for
            // the share to happen.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photoName needs to be kept; onActivityResult derives the file and path from it.
        outState.putString("photoName", photoName);
    }

    @Override
    public void onResume() {
        AnalyticsTracker.resumeSession(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.stopSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.pauseSession(this);
    }

    @Override
    protected void onDestroy() {
        // The view tree's drawables are released and the root is cleared before the base class is
        // destroyed.
        DisplayUtils.unbindDrawables(getRootView());
        setRootLayout(null);
        super.onDestroy();

        SQLiteDatabase.releaseMemory();
        AnalyticsTracker.endSession(this);
    }

    @Override
    public void openPhotoSource(int source) {

        // Indeterminate and cancelable; it is dismissed in onActivityResult, or in the catch below
        // if no gallery can be opened.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true, true);
        // The current time in milliseconds becomes the file name, giving each capture its own
        // name.
        this.photoName = String.valueOf(new Date().getTime());

        photoFile = new File(StorageUtils.getStorageDirectory(context,
                getEventName(), false, false), photoName + ".jpg");
        // Source 0 means the camera, which writes straight into photoFile; any other value opens
        // the gallery picker.
        if (source == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            startActivityForResult(intent, captureRequestCode);

        } else {

            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    intent.setType("image/*");
                }
                startActivityForResult(intent, pickRequestCode);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                // No gallery app: close like a cancelled pick.
                progressDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * The listener callbacks below are required by PhotoSourceListener but need no handling here.
     */
    public void onDialogPositiveSelected(View pressedView) {
    }

    public void onDialogNegativeSelected(View pressedView) {
    }

    @Override
    public void onItemsUpdated(long start, long interval,
                               long processedFeatureId, String featureName, String module,
                               String result, boolean updated) {
    }

    @Override
    public void onProgressUpdated(long moduleProgress, long totalProgress,
                                  boolean hasErrors) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onCancelled() {
    }

    public String getEventName() {
        // Read from settings with "photos" as the default; openPhotoSource and onActivityResult
        // both pass it to getStorageDirectory, so the two of them resolve the same directory.
        return getSettings().getString("EventName", "photos");
    }
}
