// Stand-in for the com.rustybrick utilities library's PrefUtil, not served here: it opens the
// library's preferences file.
package com.rustybrick.util;

import android.content.Context;

public class PrefUtil {
    public static void init(Context context, String name, int mode, boolean defaults) {
        context.getSharedPreferences(name, mode);
    }
}
