// Stand-in for the com.rustybrick siddur library's activity module, not served here: it keeps the
// chosen location source for the zmanim screen.
package com.rustybrick.siddurlib;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rustybrick.siddurlib.prefs.PrefKeys;

public class ActivityModuleSiddurLib {
    static final String KEY_LOCATION_SOURCE = PrefKeys.key("location_source");
    private final Activity activity;

    public ActivityModuleSiddurLib(Activity activity, Bundle savedInstanceState, Object menu, boolean zmanim,
                                   boolean siddur, boolean calendar, int locationSource, Object gpsProvider, Object listener) {
        this.activity = activity;
    }

    public void selectLocationSource(int source) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(KEY_LOCATION_SOURCE, source).apply();
    }
}
