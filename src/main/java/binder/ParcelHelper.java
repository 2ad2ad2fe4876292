/*
 * Static helpers for reading a Parcel, with a presence int before a nullable parcelable and a
 * check at the end that no bytes were left unread.
 */
package binder;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelHelper {
    /**
     * Reads a parcelable written after a presence int: 0 stands for null.
     */
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Call this after the last field: any bytes left unread throw BadParcelableException, and the
     * message gives how many remain.
     */
    public static void ensureFullyRead(Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
