// Stand-in for Google Play services (com.google.android.gms.wearable.DataMap): only what the app calls.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        return (String) mMap.get(key);
    }
}
