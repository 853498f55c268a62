/*
 * Lists the entries of the photo_sources array. Tapping one passes its position to the listener
 * given through setListener.
 */
package com.obvavia.nfllondon.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.listeners.PhotoSourceListener;

/**
 * Asks where a photo comes from: the camera (source 0) or the gallery (source 1), and tells the
 * listener.
 */
public class PhotoSourceDialog extends DialogFragment {

	/**
	 * Kept as a plain field rather than in the arguments, so it must be set after newInstance and
	 * before the list is tapped.
	 */
	private PhotoSourceListener listener;

	public static PhotoSourceDialog newInstance() {
		return new PhotoSourceDialog();
	}

	public void setListener(PhotoSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.photo_source_title)
				.setItems(R.array.photo_sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped position in array order: 0 for the first entry, 1
						// for the second.
						listener.openPhotoSource(which);
					}
				}).create();
	}
}
