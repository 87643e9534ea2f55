package dorvidex.cz.assistants;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings: the year whose events and points the screens show. The choice is kept in the default
 * shared preferences, and LoginActivity applies it again at each start.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String YEAR = "year";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference(YEAR).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Data.setDefault((String) newValue);
                return true;
            }
        });
    }
}
