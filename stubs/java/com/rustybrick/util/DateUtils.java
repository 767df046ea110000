// Stand-in for the com.rustybrick utilities library's DateUtils, not served here.
package com.rustybrick.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /** A full date such as "Saturday, December 12, 2026". */
    public static final SimpleDateFormat englishDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
}
