/*
 * Stand-in for the device's Google Play services: the real GooglePlayServicesUtil asks the device,
 * and a Robolectric device has none. This Robolectric shadow answers the status it is set to,
 * ConnectionResult.SUCCESS (0, "installed") unless a test sets another.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {
    private static int status = 0;

    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
