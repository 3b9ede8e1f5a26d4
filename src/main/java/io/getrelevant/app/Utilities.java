/*
 * Returns the app's version name from the package manager. It falls back to "0" when the package
 * lookup fails or the name is null.
 */
package io.getrelevant.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utilities {
    private static final String TAG = "Utilities";

    public static String getAppVersionNumber(Context ctx) {
        try {
            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (versionName != null)
                return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionNumber: " + e.getMessage());
        }
        return "0";
    }
}
