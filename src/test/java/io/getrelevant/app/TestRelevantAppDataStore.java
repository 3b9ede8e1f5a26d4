package io.getrelevant.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.parse.Parse;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The Application Robolectric creates for each test in place of RelevantAppDataStore (its "Test" name).
 * As a device does at install for targetSdk 19, it grants what the manifest asks for; after each test it
 * ends Parse, which lives once per process and would carry its user over to the next test.
 */
public class TestRelevantAppDataStore extends RelevantAppDataStore implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        try {
            String[] requested = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Grants before super.onCreate, so code run there already has the permissions.
            // requestedPermissions is null when the manifest asks for none.
            if (requested != null)
                shadowOf(this).grantPermissions(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // destroy is not public, so it is reached by reflection. A failure is rethrown rather
            // than letting the next test share Parse's state.
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
