/*
 * Base activity that checks that Google Play services is usable and that the device supports
 * OpenGL ES 2 or higher. checkPlayServices reads the services status and, for the GL check, the
 * system feature list. On failure it shows a toast or dialogs and ends the activity, either
 * directly or through ErrorDialogFragment's dismiss handler.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.garledor.andmeasure.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class PlayServicesActivity extends AppCompatActivity {
    private static int extractHighWord(int version) {
        // Keeps the upper 16 bits, where reqGlEsVersion holds the major version: 0x00020000 gives
        // 2 and 0x00030001 gives 3.
        return (version & (-65536)) >> 16;
    }

    private static int getGlEsMajorVersion(Context context) {
        FeatureInfo[] systemAvailableFeatures = context.getPackageManager().getSystemAvailableFeatures();
        // The device counts as OpenGL ES 1 when there are no features, no unnamed entry, or an
        // unnamed entry whose version is 0.
        if (systemAvailableFeatures != null && systemAvailableFeatures.length > 0) {
            for (FeatureInfo featureInfo : systemAvailableFeatures) {
                // The entry without a name describes the OpenGL ES version
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != 0) {
                        return extractHighWord(featureInfo.reqGlEsVersion);
                    }
                    return 1;
                }
            }
        }
        return 1;
    }

    /**
     * Returns true only when Play services reports success and OpenGL ES is version 2 or higher.
     * Every other path finishes the activity, or lets the error dialog finish it on dismiss.
     */
    protected boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            // Play services alone is not enough; below ES 2, the same unavailable toast is shown
            // and the activity ends.
            if (getGlEsMajorVersion(this) >= 2) {
                return true;
            }
            Toast.makeText(this, R.string.error_map_unavailable, Toast.LENGTH_LONG).show();
            finish();
            return false;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            // Recoverable errors show the dialog and keep the activity open.
            // MapUtils.showErrorDialog then shows the status in a dialog of its own.
            ErrorDialogFragment.newInstance(status).show(getSupportFragmentManager(), "errorDialog");
            MapUtils.showErrorDialog(getString(R.string.error_title), getString(R.string.error_play_services_recoverable_body), Integer.toString(status), this);
            return false;
        } else {
            // Unrecoverable status: the toast, then an error dialog with the numeric status, then
            // finish.
            Toast.makeText(this, R.string.error_map_unavailable, Toast.LENGTH_LONG).show();
            MapUtils.showErrorDialog(getString(R.string.error_title), getString(R.string.error_play_services_body), Integer.toString(status), this);
            finish();
            return false;
        }
    }

    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * The status travels in the arguments bundle, so a fragment rebuilt by the framework still
         * knows which error dialog to make.
         */
        static ErrorDialogFragment newInstance(int status) {
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setArguments(bundle);
            return errorDialogFragment;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // getActivity returns null once the fragment is detached, and in that case the finish
            // is skipped.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            // Request code 0 is passed for the resolution the dialog may start.
            return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("status"), getActivity(), 0);
        }
    }
}
