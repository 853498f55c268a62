/*
 * Shows a phone number from the arguments. Call opens the dialer with the number filled in, while
 * Cancel only dismisses the dialog.
 */
package com.obvavia.nfllondon.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a phone number and dials it when the user confirms.
 */
public class PhoneDialog extends DialogFragment {

	public static PhoneDialog newInstance(String phoneNum) {
		PhoneDialog dialog = new PhoneDialog();
		Bundle args = new Bundle();
		args.putString("phonenum", phoneNum);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String phoneNum = getArguments().getString("phonenum");
		return new AlertDialog.Builder(getActivity())
				.setMessage(phoneNum)
				.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only opens the dialer and does not place the call, so the
						// user still confirms there. The number is appended to "tel:" as is,
						// without encoding.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
					}
				})
				.setNegativeButton("Cancel", null)
				.create();
	}
}
