/*
 * Rebuilds a zag from a parcel written as numbered fields: field 1 is a string list, field 2 is a
 * string, and any other field is skipped.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is where this object's data stops; the loop reads headers until the position reaches
        // it, then ensureAtEnd checks the position. A field missing from the parcel leaves its
        // value null in the zag.
        int end = ParcelReader.validateHeader(parcel);
        ArrayList list = null;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                list = ParcelReader.readStringList(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, header);
            } else {
                text = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zag(list, text);
    }
}
