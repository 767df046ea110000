// Stand-in for Fabric, a crash-reporting service not served here: it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Fabric's own with starts the given kits and returns the Fabric instance; this one returns
     * nothing and ignores both arguments.
     */
    public static void with(Context context, Object... kits) {
    }
}
