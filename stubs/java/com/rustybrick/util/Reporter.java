// Stand-in for the com.rustybrick utilities library's Reporter, not served here: the values it
// would attach to crash reports are logged.
package com.rustybrick.util;

public class Reporter {

    public static void setValue(String key, String value) {
        Logger.debug("Reporter", key + " = " + value);
    }
}
