// Stand-in for the com.rustybrick location library's Location, not served here: a place that the
// zmanim are computed for, with its source (1: the site's location).
package com.rustybrick.location;

public class Location {
    public int source;
    public boolean isZipFetched;
    public boolean isZipSet;
    public int zipCodeSelection;
    public boolean overrideGps;
    public String name;
    public String state;
    public String zipCode;
    /** The time zone id. */
    public String rawDh;
    public String countryCode;
    public String finalDh;
    public double lat;
    public double lon;
    public double elevation;
    public boolean isUsa;
    public int offset;
}
