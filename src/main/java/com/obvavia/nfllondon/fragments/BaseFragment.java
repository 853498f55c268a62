package com.obvavia.nfllondon.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.obvavia.nfllondon.activities.BaseFragmentActivity;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;
import java.net.URL;

/**
 * Base of the list screens: the current event's settings, the layout to inflate (argument
 * "com.seedlabs.layout_id", else the one set), the skin background and an image loader.
 */
public class BaseFragment extends ListFragment {

	/** A host told when a detail item has loaded. */
	public interface DetailHost {
		void onDetailLoaded();
	}

	/**
	 * Loads an image from a URL or a file path off the UI thread into an ImageView. Each download is
	 * kept in the cache folder, named from its URL, and that copy shows when a later download fails.
	 */
	public static class ImageFetcher {
		public void loadImage(final String source, final ImageView imageView) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					if (!source.startsWith("http")) {
						return BitmapFactory.decodeFile(source);
					}
					File copy = new File(StorageUtils.getCacheDirectory(imageView.getContext(), true),
							"image_" + Integer.toHexString(source.hashCode()));
					try {
						File part = new File(copy.getPath() + ".part");
						StorageUtils.copyToFile(new URL(source).openStream(), part);
						part.renameTo(copy);
					} catch (Exception e) {
						// offline or the server is down: the copy of an earlier download, if any
					}
					return BitmapFactory.decodeFile(copy.getPath());
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}.execute();
		}
	}

	protected DetailHost detailHost;
	private String screenName;
	private int layoutId;
	private ImageFetcher imageFetcher;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DetailHost) {
			detailHost = (DetailHost) activity;
		}
	}

	public AppSettings getSettings() {
		return AppSettings.getInstance(getActivity());
	}

	/** The analytics name of the screen. */
	public void setScreenName(String name) {
		screenName = name;
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.logEvent(screenName, null, false);
	}

	public void setLayoutId(int id) {
		layoutId = id;
	}

	public int getLayoutId() {
		return getArguments() != null && getArguments().containsKey("com.seedlabs.layout_id")
				? getArguments().getInt("com.seedlabs.layout_id") : layoutId;
	}

	/** Gives a layout inflated by the subclass the skin's screen background. */
	public void initializeView(View view) {
		view.setBackgroundDrawable(new BitmapDrawable(getResources(),
				String.format(getImagePathFormat(), "back_detail.png")));
	}

	public ImageFetcher getImageFetcher() {
		if (imageFetcher == null) {
			imageFetcher = new ImageFetcher();
		}
		return imageFetcher;
	}

	public String getClassNameFormat() {
		return ((BaseFragmentActivity) getActivity()).getClassNameFormat();
	}

	public String getImagePathFormat() {
		return ((BaseFragmentActivity) getActivity()).getImagePathFormat();
	}

	public void showDialog(DialogFragment dialog, String tag) {
		dialog.show(getFragmentManager(), tag);
	}

	/** Takes a loader's cursor; subclasses that load override it. */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
	}
}
