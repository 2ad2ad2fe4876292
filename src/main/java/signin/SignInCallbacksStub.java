/*
 * Binder stub for the sign-in callback interface that decodes each incoming transaction by its
 * code. Only code 8 reaches app code, through onSignInResult; the other handled codes read their
 * arguments and drop them.
 */
package signin;

import android.os.Parcel;

import binder.BinderStub;
import binder.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Codes 3, 4, 6, 7 and 9 still read every argument in order and then call ensureFullyRead,
        // so the call is accepted and answered even though nothing is done with its data.
        if (code == 3) {
            ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
            ParcelHelper.readParcelable(data, zaa.CREATOR);
            ParcelHelper.ensureFullyRead(data);
        } else if (code == 4) {
            ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.ensureFullyRead(data);
        } else if (code == 6) {
            ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.ensureFullyRead(data);
        } else if (code == 7) {
            ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
            ParcelHelper.ensureFullyRead(data);
        } else if (code == 8) {
            zak signInResponse = ParcelHelper.readParcelable(data, zak.CREATOR);
            ParcelHelper.ensureFullyRead(data);
            onSignInResult(signInResponse);
        } else if (code != 9) {
            return false;
        } else {
            ParcelHelper.readParcelable(data, zag.CREATOR);
            ParcelHelper.ensureFullyRead(data);
        }
        // Every handled code reaches this line, so each one gets a reply that marks no exception.
        reply.writeNoException();
        return true;
    }
}
