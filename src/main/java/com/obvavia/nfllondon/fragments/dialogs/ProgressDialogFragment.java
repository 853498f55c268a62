/*
 * Builds a horizontal progress dialog with a message and an indeterminate flag read from the
 * arguments.
 */
package com.obvavia.nfllondon.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress bar (0-100) with a message; its owner updates the ProgressDialog it gets from
 * getDialog().
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(String message, boolean indeterminate) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("indeterminate", indeterminate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// With a max of 100, the owner passes percentages; for example, setProgress(50) fills half
		// the bar.
		dialog.setMax(100);
		dialog.setMessage(getArguments().getString("message"));
		// When true, the bar animates without a value and progress updates are not shown.
		dialog.setIndeterminate(getArguments().getBoolean("indeterminate"));
		return dialog;
	}
}
