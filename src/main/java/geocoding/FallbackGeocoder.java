/*
 * Looks up addresses by place name or by coordinates over HTTP and returns them as platform
 * Address objects. Both public lookups build a URI on the base address, pass it to request, and
 * convert the JSON answer with toAddress. request fetches and parses the body and turns an answer
 * that holds "error" into FallbackException. Transport failures, unparsable bodies and answers of
 * the wrong JSON shape all reach the caller as IOException.
 */
package geocoding;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.garledor.andmeasure.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder used when the platform Geocoder has no backend: it asks a Nominatim-style web service
 * (/search and /reverse, JSON answers) whose base address is the pref_FallbackGeocoderUrl setting.
 */
public class FallbackGeocoder {
    /**
     * Used for the preferences, the default URL resource and the User-Agent package name.
     */
    private final Context context;

    /**
     * An error that the service itself reports, as opposed to a transport failure.
     */
    public static class FallbackException extends IOException {
        public FallbackException(String message) {
            super(message);
        }
    }

    public FallbackGeocoder(Context context) {
        this.context = context;
    }

    /**
     * The list is capped at max even if the service returns more places than the limit parameter
     * asked for. With max 0 the loop adds nothing.
     */
    public List<Address> getFromLocationName(String name, int max) throws IOException, FallbackException {
        Object answer = request(Uri.parse(getBaseUrl()).buildUpon().appendPath("search")
                .appendQueryParameter("q", name)
                .appendQueryParameter("format", "jsonv2")
                .appendQueryParameter("limit", Integer.toString(max)).build());
        List<Address> addresses = new ArrayList<>();
        try {
            // An answer that is an object rather than an array fails this cast and is reported as
            // an unreadable answer.
            JSONArray places = (JSONArray) answer;
            for (int i = 0; i < places.length() && addresses.size() < max; i++) {
                addresses.add(toAddress(places.getJSONObject(i)));
            }
        } catch (JSONException | ClassCastException e) {
            throw new IOException("Unreadable answer", e);
        }
        return addresses;
    }

    /**
     * The request is sent whatever max is. Since /reverse answers with a single object, max only
     * chooses between an empty list and one address.
     */
    public List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
        Object answer = request(Uri.parse(getBaseUrl()).buildUpon().appendPath("reverse")
                .appendQueryParameter("lat", Double.toString(latitude))
                .appendQueryParameter("lon", Double.toString(longitude))
                .appendQueryParameter("format", "jsonv2").build());
        List<Address> addresses = new ArrayList<>();
        try {
            // With max 0 the answer is not converted, so the request still goes out but the list
            // comes back empty.
            if (max > 0) {
                addresses.add(toAddress((JSONObject) answer));
            }
        } catch (JSONException | ClassCastException e) {
            throw new IOException("Unreadable answer", e);
        }
        return addresses;
    }

    /**
     * The setting is read on every lookup, so a changed URL applies to the next call without a new
     * instance.
     */
    private String getBaseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_FallbackGeocoderUrl", context.getString(R.string.fallback_geocoder_url));
    }

    /**
     * The display name "Pariser Platz, 10117 Berlin, Germany" gives the address lines "Pariser
     * Platz" and "10117 Berlin, Germany".
     */
    private static Address toAddress(JSONObject place) throws JSONException {
        Address address = new Address(Locale.getDefault());
        // The limit of 2 keeps everything after the first ", " together. A display name with no ",
        // " gives one address line.
        String[] lines = place.getString("display_name").split(", ", 2);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        // When "name" is absent, the first address line becomes the feature name.
        address.setFeatureName(place.optString("name", lines[0]));
        // The coordinates are read with getString and then parsed, so a JSON string such as
        // "52.5163" works as well as a number.
        address.setLatitude(Double.parseDouble(place.getString("lat")));
        address.setLongitude(Double.parseDouble(place.getString("lon")));
        return address;
    }

    /**
     * Returns the parsed JSON answer; an answer that holds "error" becomes a FallbackException.
     */
    private Object request(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // The connect and read timeouts are 10 seconds each, so a silent service fails as an
        // IOException rather than blocking.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // The app's package name identifies the client to the service.
        connection.setRequestProperty("User-Agent", context.getPackageName());
        try {
            int status = connection.getResponseCode();
            // From status 400 on, the error body is read instead, so a service error that holds
            // "error" still reaches the check below. A null error stream leaves the body empty,
            // which fails parsing and is reported with the status.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            Object answer;
            try {
                // nextValue returns only the first JSON value, which can be an object, an array or
                // a bare value. Callers cast it to the shape they expect.
                answer = new JSONTokener(body.toString("UTF-8")).nextValue();
            } catch (JSONException e) {
                throw new IOException("HTTP " + status + ", unreadable answer", e);
            }
            // {"error":"Unable to geocode"} gives the message "Unable to geocode".
            // {"error":{"code":400,"message":"Bad request"}} gives "Bad request".
            if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
                Object error = ((JSONObject) answer).opt("error");
                throw new FallbackException(error instanceof JSONObject
                        ? ((JSONObject) error).optString("message") : String.valueOf(error));
            }
            return answer;
        } finally {
            // The connection is released whether the answer was returned or an exception was
            // thrown during reading or parsing.
            connection.disconnect();
        }
    }
}
