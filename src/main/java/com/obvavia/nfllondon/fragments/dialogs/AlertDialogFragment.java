/*
 * Shows an alert whose title, message and button label are kept in the arguments. The button has
 * no listener, so pressing it only dismisses the dialog.
 */
package com.obvavia.nfllondon.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with one button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {

	public static AlertDialogFragment newInstance(String title, String message, String positive, boolean cancelable) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		fragment.setArguments(args);
		// With false, the back key and outside touches do not close the dialog, so the button is
		// the only way out.
		fragment.setCancelable(cancelable);
		return fragment;
	}

	public static AlertDialogFragment newInstance(String message, String positive) {
		// This short form uses an empty title and always makes the dialog non-cancelable.
		return newInstance("", message, positive, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(getArguments().getString("positive"), null)
				.create();
	}
}
