// Stand-in for Google Play services (com.google.android.gms.common.api.Status).
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        // Play services also treats negative codes, such as a cached success, as success; here
        // only 0 counts.
        return mStatusCode == SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
