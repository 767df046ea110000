package com.lorlazo.app;

import android.content.Context;

/**
 * Looks up the drawables that the settings file names, and tidies the query separators of URLs
 * built from templates.
 */
public class ImageResolver {

    /** The drawable of that name, or 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        // getIdentifier also returns 0 for a name with no drawable, so callers test for 0 in both
        // cases.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Leaves the first separator as it is and makes every later one the replacement, e.g.
     * "a?b=1?c=2" with "?" and "&" becomes "a?b=1&c=2".
     */
    public static String normalizeSeparator(String url, String separator, String replacement) {
        int first = url.indexOf(separator);
        if (first < 0) {
            return url;
        }
        // The replace only starts after the first separator, so that one is kept whole, however
        // long the separator is.
        int rest = first + separator.length();
        return url.substring(0, rest) + url.substring(rest).replace(separator, replacement);
    }
}
