/*
 * Mutable record for one insight: text fields, a numeric id, an optional image and a map for extra
 * values.
 */
package io.getrelevant.contextengine.interfacelib;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Query result for insights query interface
 *
 */
public class InsightsQueryResult {
    public String description;
    public String title;
    public String identifier;
    public String type;
    public long id;
    public Bitmap imageBitmap;
    /**
     * Initialised here, so each new instance starts with an empty, non-null map.
     */
    public HashMap<String, Object> extraData = new HashMap<>();

    public InsightsQueryResult() {

    }
}
