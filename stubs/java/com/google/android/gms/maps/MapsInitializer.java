// Stand-in for Google Maps' MapsInitializer, a renderer not served here: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
