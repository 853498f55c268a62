/*
 * Shows an item's vote total above a button that lets the user vote once. A tap builds a
 * ConfirmVoteDialog carrying the title, links it back to this view and hands it to the
 * VoteListener to show. The dialog's positive button calls castVote, which writes Vote = 1 to the
 * item's user data and adds one to the total if TotalVotesEnabled is on for the data type and
 * index. castVote then redraws the view in the voted state. show is the single place that sets the
 * total text and the button's label and enabled state.
 */
package com.obvavia.nfllondon.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.listeners.ControlListener;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;

/**
 * The item's votes and the user's one vote for it. A vote is confirmed in a dialog the listener
 * shows, then saved in the user data; the total shown counts it when totals are on.
 */
public class VoteView extends LinearLayout {

	/** Shows the vote's confirmation. */
	public interface VoteListener {
		void showDialog(DialogFragment dialog, String tag);
	}

	/** Asks the user to confirm a vote. */
	public static class ConfirmVoteDialog extends DialogFragment {
		/**
		 * Set directly by the vote button's handler and not kept in the arguments. A dialog
		 * recreated by the framework therefore has it null, and its positive button then does
		 * nothing.
		 */
		private VoteView voteView;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.detail_vote_confirm, getArguments().getString("title")))
					.setPositiveButton(R.string.detail_vote, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (voteView != null) {
								voteView.castVote();
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
		}
	}

	private final long id;
	private final DataType dataType;
	private final int dataTypeIndex;
	private final TextView totalText;
	private final Button voteButton;
	/**
	 * Held as a double and shown truncated to a whole number: 5.0 shows as 5 and becomes 6 after a
	 * counted vote.
	 */
	private double totalVotes;

	public VoteView(Context context, AppSettings settings, BaseFragment.ImageFetcher imageFetcher, long id, DataType dataType, int dataTypeIndex, final String title, boolean vote, double totalVotes, final VoteListener listener) {
		super(context);
		setOrientation(VERTICAL);
		this.id = id;
		this.dataType = dataType;
		this.dataTypeIndex = dataTypeIndex;
		this.totalVotes = totalVotes;

		totalText = new TextView(context);
		totalText.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		addView(totalText);
		voteButton = new Button(context);
		voteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is made on each tap. The title travels in its arguments so
				// onCreateDialog can format the confirm message.
				ConfirmVoteDialog dialog = new ConfirmVoteDialog();
				Bundle args = new Bundle();
				args.putString("title", title);
				dialog.setArguments(args);
				dialog.voteView = VoteView.this;
				listener.showDialog(dialog, "vote_dialog");
			}
		});
		addView(voteButton);
		// The initial state comes from the vote flag: once voted, the button reads detail_voted
		// and stays disabled.
		show(vote);
	}

	/** The detail hands on its control listener, which nothing sets. */
	public void setControlListener(ControlListener controlListener) {
	}

	private void show(boolean voted) {
		totalText.setText(getResources().getString(R.string.detail_total_votes, (long) totalVotes));
		voteButton.setText(voted ? R.string.detail_voted : R.string.detail_vote);
		voteButton.setEnabled(!voted);
	}

	/** Saves the user's vote and counts it in the total. */
	void castVote() {
		ContentValues values = new ContentValues();
		values.put("Vote", 1);
		// Storage is written first. The total below changes only in memory and is not read back
		// from storage.
		DisplayUtils.writeUserData(getContext(), id, dataType, values);

		// When totals are off the count stays as it was and only the button changes.
		if (AppSettings.isFeatureEnabled(dataType, dataTypeIndex, FeatureFlag.TotalVotesEnabled)) {
			totalVotes += 1;
		}
		show(true);
	}
}
