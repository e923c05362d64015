/*
 * Builds a confirm-or-cancel dialog whose texts come from a mute flag stored in the fragment's
 * arguments, and reports the choice to the host activity. The fragment is made through newInstance
 * so the flag is present. onAttach takes the listener from the host, and each button calls it with
 * this fragment.
 */
package com.garrobex.mobile.starlike.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garrobex.mobile.starlike.R;

/**
 * Asks to mute or to unmute a person; the host activity gets the answer as its
 * NoticeDialogListener.
 */
public class MuteUserDialogFragment extends DialogFragment {

	/**
	 * Implemented by the host activity; the positive call carries the flag so one listener can
	 * handle both mute and unmute.
	 */
	public interface NoticeDialogListener {
		void onDialogPositiveClick(DialogFragment dialog, boolean mute);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	private NoticeDialogListener mListener;

	public static MuteUserDialogFragment newInstance(boolean mute) {
		MuteUserDialogFragment fragment = new MuteUserDialogFragment();
		Bundle args = new Bundle();
		// Kept in the arguments bundle, which the fragment framework restores when it recreates
		// the fragment.
		args.putBoolean("mute", mute);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement NoticeDialogListener, or this cast throws ClassCastException on
		// attach.
		mListener = (NoticeDialogListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final boolean mute = getArguments().getBoolean("mute");
		return new AlertDialog.Builder(getActivity())
				.setMessage(mute ? R.string.mute_user_dialog_message_mute : R.string.mute_user_dialog_message_unmute)
				.setPositiveButton(mute ? R.string.mute_user_dialog_mute : R.string.mute_user_dialog_unmute,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mListener.onDialogPositiveClick(MuteUserDialogFragment.this, mute);
							}
						})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogNegativeClick(MuteUserDialogFragment.this);
					}
				})
				.create();
	}
}
