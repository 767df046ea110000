// Stand-in for the com.rustybrick siddur library's PrefKeys, not served here: the library's
// preference key for a name.
package com.rustybrick.siddurlib.prefs;

public class PrefKeys {

    public static String key(String name) {
        return "siddurlib_" + name;
    }
}
