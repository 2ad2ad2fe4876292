/*
 * Preference screen filled from the preferences XML resource when the fragment is created.
 */
package ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.garledor.andmeasure.R;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
    }
}
