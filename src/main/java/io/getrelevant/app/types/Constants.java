/*
 * Collects shared constants: the near-location radius used by UserLocation, activity request
 * codes, color tables keyed by color name, and snooze choices. Each table is a LinkedHashMap, so
 * iteration follows the order of the put calls.
 */
package io.getrelevant.app.types;

import java.util.LinkedHashMap;

public final class Constants {

    /**
     * UserLocation.isNearLocation converts its kilometre distance to meters before comparing with
     * this value.
     */
    public static final double NEAR_LOCATION_RADIUS = 500.0; // 500 meters

    public static final int ACTIVITY_SELECT_CONTACT_NUMBER = 1;
    public static final int ACTIVITY_SELECT_CONTACT_NATIVE = 16433071;
    public static final int ACTIVITY_SELECT_LOCATION = 2;

    /**
     * Pairs a primary and a secondary hex color for one color name in COLOR_MAPS.
     */
    public static class ColorMap {
        public String PRIMARY;
        public String SECONDARY;
        public ColorMap(String p, String s) {
            PRIMARY = p;
            SECONDARY = s;
        }
    }

    /**
     * Double-brace initialization creates an anonymous LinkedHashMap subclass whose instance
     * initializer fills the map once, when the class loads.
     */
    public static final LinkedHashMap<String, String> COLORS = new LinkedHashMap<String, String>() {{
            put("RED", "#FF0000");
            put("GREEN", "#00FF00");
            put("BLUE", "#0000FF");
            put("MAGENTA", "#FF00FF");
            put("CYAN", "#00FFFF");
            put("YELLOW", "#FFFF00");
            put("WHITE", "#FFFFFF");
        }};

    /**
     * Same entries as COLORS except YELLOW and WHITE, in the same order.
     */
    public static final LinkedHashMap<String, String> SELECTABLE_COLORS = new LinkedHashMap<String, String>() {{
        put("RED", "#FF0000");
        put("GREEN", "#00FF00");
        put("BLUE", "#0000FF");
        put("MAGENTA", "#FF00FF");
        put("CYAN", "#00FFFF");
    }};

    /**
     * Uses the same seven keys as COLORS; YELLOW and WHITE set the same value for primary and
     * secondary, while the other five use two different shades.
     */
    public static final LinkedHashMap<String, ColorMap> COLOR_MAPS = new LinkedHashMap<String, ColorMap>() {{
        put("RED", new ColorMap("#FF4545", "#FFAAAA"));
        put("GREEN", new ColorMap("#73EA7E", "#9DF49D"));
        put("BLUE", new ColorMap("#115CD3", "#92C9FF"));
        put("MAGENTA", new ColorMap("#EB60EF", "#F1BCF7"));
        put("CYAN", new ColorMap("#45E5E1", "#A9EAED"));
        put("YELLOW", new ColorMap("#FFFF00", "#FFFF00"));
        put("WHITE", new ColorMap("#FFFFFF", "#FFFFFF"));
    }};


    /**
     * Maps a display label to a minute count stored as a string, such as "1 hour" to "60";
     * "Automatic" maps to "-1" instead of a count.
     */
    public static final LinkedHashMap<String, String> UserStateSnoozeTimes = new LinkedHashMap<String, String>() {{
            put("1 Minute", "1");
            put("10 Minutes", "10");
            put("30 Minutes", "30");
            put("1 hour", "60");
            put("Automatic", "-1");
        }};
}
