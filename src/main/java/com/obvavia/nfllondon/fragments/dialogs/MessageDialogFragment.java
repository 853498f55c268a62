/*
 * Shows a message with Copy and Close buttons; the text is kept in the arguments under MESSAGE.
 * Copy puts the text on the system clipboard as plain text labelled "message", and either button
 * then dismisses the dialog.
 */
package com.obvavia.nfllondon.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a message (a push notification's text) with a button that copies it to the clipboard.
 */
public class MessageDialogFragment extends DialogFragment {

	private static final String MESSAGE = "message";

	public static MessageDialogFragment newInstance(String message) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so the Copy listener can capture it; it is read once, when the dialog is
		// built.
		final String message = getArguments().getString(MESSAGE);
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						// This replaces the clipboard's primary clip, so whatever was copied
						// before is lost.
						clipboard.setPrimaryClip(ClipData.newPlainText("message", message));
					}
				})
				.setNegativeButton("Close", null)
				.create();
	}
}
