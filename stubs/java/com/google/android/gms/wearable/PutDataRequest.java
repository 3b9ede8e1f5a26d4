// Stand-in for Google Play services (com.google.android.gms.wearable.PutDataRequest): a data item's path and map.
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String mPath;
    private final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
