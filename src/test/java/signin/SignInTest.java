/*
 * Drives a SignInCallbacksStub through Binder transactions and checks SignInResponseCreator
 * against the parcels that the Play services classes write. The data helper builds a parcel the
 * way a caller does: the interface token, then for each argument a 0 or 1 presence flag and, when
 * present, its fields. transact sends that parcel and rethrows any exception the stub wrote into
 * the reply. The second test round-trips values through marshalled bytes and builds parcels by
 * hand in the field format that ParcelReader reads.
 */
package signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    /**
     * Keeps the last sign-in result so the test can read it back.
     */
    static class Receiver extends SignInCallbacksStub {
        zak response;

        @Override
        public void onSignInResult(zak response) {
            this.response = response;
        }
    }

    private static Parcel data(String descriptor, Parcelable... values) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Parcelable value : values) {
            // 0 marks a null argument and writes nothing after it; 1 is followed by the value's
            // own fields.
            data.writeInt(value == null ? 0 : 1);
            if (value != null) {
                value.writeToParcel(data, 0);
            }
        }
        // Rewinds the parcel so the stub reads from the token onward.
        data.setDataPosition(0);
        return data;
    }

    private static boolean transact(Receiver receiver, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        boolean handled = receiver.transact(code, data, reply, 0);
        // Only a handled call has a reply to check; readException throws if the stub wrote an
        // exception there.
        if (handled) {
            reply.setDataPosition(0);
            reply.readException();
        }
        return handled;
    }

    @Test
    public void callbacksStubHandsOnTheSignInResult() throws Exception {
        // getDeclaredConstructor finds the constructor whatever its access, and setAccessible
        // lifts the access check before newInstance.
        Constructor<zak> constructor = zak.class.getDeclaredConstructor(int.class, ConnectionResult.class,
                com.google.android.gms.common.internal.zav.class);
        constructor.setAccessible(true);
        zak response = constructor.newInstance(1, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), null);
        Receiver receiver = new Receiver();
        // Code 8 carries the result: the receiver must see the same error code, and
        // queryLocalInterface must return the receiver itself under the descriptor.
        assertTrue(transact(receiver, 8, data(DESCRIPTOR, response)));
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, receiver.response.zaa().getErrorCode());
        assertEquals(receiver, receiver.queryLocalInterface(DESCRIPTOR));

        Status status = new Status(0);
        // Codes 3, 4, 6, 7 and 9 are each accepted with their arguments, including the null second
        // argument of code 7; code 5 is not handled and returns false.
        assertTrue(transact(receiver, 3, data(DESCRIPTOR, new ConnectionResult(0), new zaa())));
        assertTrue(transact(receiver, 4, data(DESCRIPTOR, status)));
        assertTrue(transact(receiver, 6, data(DESCRIPTOR, status)));
        assertTrue(transact(receiver, 7, data(DESCRIPTOR, status, null)));
        assertTrue(transact(receiver, 9, data(DESCRIPTOR, new zag(Arrays.asList("a"), "b"))));
        assertFalse(transact(receiver, 5, data(DESCRIPTOR)));
        try {
            // A token other than the descriptor must raise SecurityException.
            transact(receiver, 4, data("other.Descriptor", status));
            fail("wrong descriptor accepted");
        } catch (SecurityException refused) {
            // refused
        }
        // A trailing int 42 after the status must make the call fail with BadParcelableException
        // instead of being ignored.
        Parcel leftover = data(DESCRIPTOR, status);
        leftover.setDataPosition(leftover.dataSize());
        leftover.writeInt(42);
        leftover.setDataPosition(0);
        try {
            transact(receiver, 4, leftover);
            fail("leftover data accepted");
        } catch (BadParcelableException unread) {
            // refused
        }
    }

    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall fills the parcel; rewinding lets the creator read from the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void responseCreatorReadsWhatTheServedClassWrites() {
        byte[] written = marshall(new zag(Arrays.asList("scope/a", "scope/b"), "token"));
        zag read = (zag) new SignInResponseCreator().createFromParcel(unmarshall(written));
        // The object the creator reads must write back the very same bytes.
        assertArrayEquals(written, marshall(read));

        // an unknown field 3 (an int) before the known ones is skipped
        Parcel extended = Parcel.obtain();
        // Object header 0x4F45 with 0xFFFF in the high half, so its size follows in the next int;
        // the 0 after it is a placeholder patched at the end.
        extended.writeInt(0xFFFF4F45);
        extended.writeInt(0);
        // Field 3 with its size, 4, in the header's high 16 bits, followed by the int 7.
        extended.writeInt((4 << 16) | 3);
        extended.writeInt(7);
        // Field 2 with its size in the next int, again a placeholder, whose position is kept so it
        // can be patched.
        extended.writeInt(0xFFFF0002);
        int sizeAt = extended.dataPosition();
        extended.writeInt(0);
        extended.writeString("token");
        int end = extended.dataPosition();
        extended.setDataPosition(sizeAt);
        // A field's size counts the bytes after its own size int, hence the minus 4.
        extended.writeInt(end - sizeAt - 4);
        extended.setDataPosition(4);
        // The object size counts from the end of the 8 bytes of header and size, so it is end − 8.
        extended.writeInt(end - 8);
        extended.setDataPosition(0);
        zag withText = (zag) new SignInResponseCreator().createFromParcel(extended);
        // The result writes the same bytes as a zag built with a null list and the token, so field
        // 3 was passed over.
        assertArrayEquals(marshall(new zag(null, "token")), marshall(withText));

        // a header whose size runs past the data, as in a truncated parcel
        Parcel truncated = Parcel.obtain();
        truncated.writeInt(0xFFFF4F45);
        // The object claims 64 bytes but only 12 are written; read from position 8, 8 + 64 passes
        // the data size, so reading must fail.
        truncated.writeInt(64);
        truncated.writeInt((4 << 16) | 3);
        truncated.setDataPosition(0);
        try {
            new SignInResponseCreator().createFromParcel(truncated);
            fail("truncated parcel read");
        } catch (BadParcelableException pastTheData) {
            // fails
        }
        // newArray gives an array of the asked length with null entries.
        assertNull(new SignInResponseCreator().newArray(1)[0]);
    }
}
