/*
 * Holds the parsed settings file as JsonModel fields and turns its color strings into color ints
 * on request, with null standing for a color that is absent or empty.
 */
package com.lorlazo.app.model;

import android.graphics.Color;

/**
 * The app's settings file: the site settings, the theme and the home screen's tiles.
 */
public class AppConfig extends JsonModel {
    public Settings settings;
    public Theme theme;
    public CongregationItem[] navItems;

    public Integer getThemeColor() {
        return theme != null ? parseColor(theme.themeColor) : null;
    }

    static Integer parseColor(String color) {
        // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException on
        // text it does not know, so a bad color fails when it is first read, not when the file
        // loads.
        return color == null || color.isEmpty() ? null : Color.parseColor(color);
    }

    public static class Settings extends JsonModel {
        public String baseUrl;
        public boolean inIsrael;
    }

    public static class Theme extends JsonModel {
        public String name;
        public String headerImage;
        public String logoImage;
        public String themeColor;
        public String footerColor;
        public String datesColor;

        public Integer getFooterColor() {
            return parseColor(footerColor);
        }

        public Integer getDatesColor() {
            return parseColor(datesColor);
        }
    }
}
