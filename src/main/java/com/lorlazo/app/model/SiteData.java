/*
 * Gives the shape of the site data for JsonModel.fromJson: two booleans at the top level, info and
 * settings read as nested models, and every other key kept as text. Keys missing from the answer
 * leave the strings null and the booleans false.
 */
package com.lorlazo.app.model;

/**
 * The site's data from app.json.php. All values are strings but ready and loggedIn; the numbers
 * are parsed where they are used.
 */
public class SiteData extends JsonModel {
    /**
     * ready and loggedIn follow JsonModel's boolean rule: only JSON true or the text "true", in
     * any case, makes them true.
     */
    public boolean ready;
    public String token;
    public String donateUrl;
    public String urlTemplate;
    public String morePagesJson;
    public boolean loggedIn;
    public Info info;
    public Settings settings;

    public static class Info extends JsonModel {
        public String name;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String phone;
        public String email;
        public String website;
        public String latitude;
        public String longitude;
        public String currencySymbol;
        public String donateText;
        public String sponsorMessage;
        public String sponsorName;
    }

    public static class Settings extends JsonModel {
        public String name;
        public String state;
        public String zipCode;
        public String timeZone;
        public String countryCode;
        /**
         * Because these are strings, a JSON number in dst, elevation or an offset arrives as its
         * text; for example 18 becomes "18".
         */
        public String dst;
        public String latitude;
        public String longitude;
        public String elevation;
        public String candlelightingOffset;
        public String ashkenazi;
        public String tzaisFormula;
        public String alosFormula;
        public String tallisMins;
        public String havdalahOffset;
        public String sponsorUrl;
        public String sponsorFallbackUrl;
    }
}
