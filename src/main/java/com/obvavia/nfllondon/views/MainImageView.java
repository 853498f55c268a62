/*
 * Shows an item's image, choosing between a local file and a cloud URL, and opens it full screen
 * on tap. The constructor resolves the source once, loads it through the given fetcher and
 * captures it for the click listener. The listener passes the source to ImageDialog in its
 * arguments under "image". The dialog loads the image again with its own new fetcher and dismisses
 * itself when the image is tapped.
 */
package com.obvavia.nfllondon.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;

/**
 * The item's main image; a tap shows it full screen. An image named by its file name is read from
 * the event's images folder, or else fetched from the event's cloud folder.
 */
public class MainImageView extends ImageView {

	/** The image alone on the screen. */
	public static class ImageDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			ImageView image = new ImageView(getActivity());
			// The source comes from the arguments, which the framework keeps when it recreates the
			// fragment.
			new BaseFragment.ImageFetcher().loadImage(getArguments().getString("image"), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			dialog.setContentView(image);
			return dialog;
		}
	}

	public MainImageView(Context context, AppSettings settings, final FragmentManager manager, BaseFragment.ImageFetcher imageFetcher, String image) {
		super(context);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
		final String source = resolve(context, settings, image);
		imageFetcher.loadImage(source, this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDialog dialog = new ImageDialog();
				Bundle args = new Bundle();
				args.putString("image", source);
				dialog.setArguments(args);
				// Each tap creates and shows a new dialog under the tag detail_image.
				dialog.show(manager, "detail_image");
			}
		});
	}

	private static String resolve(Context context, AppSettings settings, String image) {
		// The image name is resolved against the images folder, and the local copy wins whenever
		// it exists.
		File local = new File(StorageUtils.getDirectory(context, "images", false, false), image);
		// For a.png with no local copy the result is the CloudDirectory value followed by
		// images/a.png, so that setting must end with a separator; a missing setting leaves just
		// images/a.png.
		return local.exists() ? local.getPath() : settings.getString("CloudDirectory", "") + "images/" + image;
	}
}
