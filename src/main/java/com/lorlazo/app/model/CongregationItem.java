package com.lorlazo.app.model;

import android.content.Context;

import com.lorlazo.app.ImageResolver;

/**
 * One tile of the home grid and row of the drawer: a title, the url or action it opens, the name
 * of its icon drawable and whether it opens outside the app.
 */
public class CongregationItem extends JsonModel {
    public String title;
    public String url;
    public String icon;
    /**
     * A string, since JsonModel stores any value that isn't a boolean, model or array as its text.
     */
    public String external;

    public int getIconResId(Context context) {
        // 0 when icon is missing or names no drawable.
        return ImageResolver.getDrawableId(context, icon);
    }
}
