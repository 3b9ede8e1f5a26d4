// Stand-in for the Apptentive 1.x SDK's logger (com.apptentive.android.sdk.Log), writing to android.util.Log.
package com.apptentive.android.sdk;

public class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
