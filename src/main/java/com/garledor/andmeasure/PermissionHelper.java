/*
 * Helps with runtime permission requests. requestPermission either asks the system directly or,
 * when Android says a rationale should be shown, first shows LocationPermissionDialogFragment,
 * whose OK button makes the request. isPermissionGranted reads the result arrays the system
 * returns. Both dialog fragments can end the activity with a toast on dismissal, controlled by a
 * finish flag kept in their arguments.
 */
package com.garledor.andmeasure;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

public abstract class PermissionHelper {
	
	/**
	 * Matches by index: returns whether the first entry equal to permission was granted, or false
	 * when it is absent, as with the empty arrays of a cancelled request.
	 */
	public static boolean isPermissionGranted( String[] permissions, int[] grantResults, String permission ) {
		
		boolean permGranted = false;
		for( int i = 0; i < permissions.length; i++ ) {
			if( permission.equals(permissions[i]) ) {
				permGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				return permGranted;
			}
		}
		return permGranted;
	}
	
	public static void requestPermission( AppCompatActivity activity, int requestCode, String permission, boolean finish ) {
		
		if( ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ) {
			// The rationale dialog always requests ACCESS_FINE_LOCATION, whatever the permission
			// argument is.
			LocationPermissionDialogFragment.newInstance(requestCode, finish).show(activity.getSupportFragmentManager(), "dialog");
		} else {
			ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
		}
	}
	
	/*
		Permission dialog to exit on dismissal
	*/
	public static class PermissionDeniedDialogFragment extends DialogFragment {
		
		/**
		 * Read from the arguments in onCreateDialog so a recreated dialog keeps the flag.
		 */
		private boolean mFinishOnDismiss = false;
		
		public static PermissionDeniedDialogFragment newInstance(boolean finish) {
			
			Bundle args = new Bundle();
			args.putBoolean("finish", finish );
			PermissionDeniedDialogFragment f = new PermissionDeniedDialogFragment();
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onDismiss( DialogInterface dialog ) {
			super.onDismiss(dialog);
			// Ends the activity whenever this dialog closes, including through its OK button.
			if( mFinishOnDismiss ) {
				Toast.makeText(getActivity(), R.string.warn_no_gps_available, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Read here rather than in newInstance so a recreated dialog restores the flag from
			// its arguments.
			mFinishOnDismiss = getArguments().getBoolean("finish");
			return new AlertDialog.Builder(getActivity())
			 .setMessage(R.string.location_permission_denied)
			 .setPositiveButton(android.R.string.ok, null ).create();
		}
	}
	
	/*
		Permission dialog to exit on dismissal
	*/
	public static class LocationPermissionDialogFragment extends DialogFragment {
		
		private boolean mFinishOnDismiss = false;
		
		public static LocationPermissionDialogFragment newInstance( int requestCode, boolean finish) {
			
			Bundle args = new Bundle();
			args.putInt("requestCode", requestCode );
			args.putBoolean("finish", finish);
			LocationPermissionDialogFragment f = new LocationPermissionDialogFragment();
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onDismiss( DialogInterface dialog ) {
			super.onDismiss(dialog);
			if( mFinishOnDismiss ) {
				Toast.makeText( getActivity(), R.string.warn_no_gps_available, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Bundle args = getArguments();
			final int requestCode = args.getInt("requestCode");
			// Kept in the arguments, like requestCode, so a recreated dialog behaves the same.
			mFinishOnDismiss = args.getBoolean("finish");
			return new AlertDialog.Builder( getActivity() )
			 .setMessage(R.string.location_permission_required)
			 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 ActivityCompat.requestPermissions(getActivity(), new String[] {
							 Manifest.permission.ACCESS_FINE_LOCATION
					 }, requestCode );
					 // Clears the flag before the button's dismissal reaches onDismiss, so
					 // pressing OK never finishes the activity. Only dismissing the dialog without
					 // OK does.
					 mFinishOnDismiss = false; } 
			 }).create();
		}
		
	}

	
	

}
