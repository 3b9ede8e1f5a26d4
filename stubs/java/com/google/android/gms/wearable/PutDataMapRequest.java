// Stand-in for Google Play services (com.google.android.gms.wearable.PutDataMapRequest): only what the app calls.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        // The request shares mDataMap; Play services serializes the map into bytes instead.
        return new PutDataRequest(mPath, mDataMap);
    }
}
