/*
 * Shows a Yes/No alert whose title and message are string resource ids taken from the fragment
 * arguments. Tapping Yes hands the choice to the hosting activity through
 * DeleteDialogCallbacks.onConfirmDelete, and No only closes the dialog.
 */
package com.garledor.andmeasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/*===============================================================================================
	NOTES...... Provides a Yes or No dialog response
===============================================================================================*/
public class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {

	DeleteDialogCallbacks mCallbacks;
	
	public static interface DeleteDialogCallbacks {
		void onConfirmDelete();
	}
	
	public ConfirmDialogFragment() { }
	
	/**
	 * The ids go into the arguments bundle instead of fields so they survive the fragment being
	 * recreated; onCreateDialog reads them back under the same keys.
	 */
	public static ConfirmDialogFragment newInstance( int title, int msg ) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", msg);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		 .setIcon(R.drawable.ic_launcher)
		 .setTitle(title)
		 .setMessage(message)
		 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			 public void onClick( DialogInterface dialog, int whichButton ) {
				try {
					// The host is looked up at click time, so a host without the interface fails
					// only when Yes is pressed, with a clearer ClassCastException message.
					mCallbacks = (DeleteDialogCallbacks)getActivity();
					mCallbacks.onConfirmDelete();
				} catch( ClassCastException e ) {
					throw new ClassCastException("Activity must implement DeleteDialogCallbacks.");
				}
			}
		 })
		 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			 // Empty listener: No only dismisses the dialog.
			 public void onClick( DialogInterface dialog, int whichButton ) { }
		 })
		 .create();

		return dialog;
	}
} // ConfirmDialogFragment
