package io.getrelevant.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import io.getrelevant.app.types.AppStoreAppEntry;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.app.types.UserLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// SKELETON (signatures only): the data-store issue writes the real class
public class RelevantAppDataStore extends Application {
    public enum TrackerName { APP_TRACKER }
    public SharedPreferences mSettings;
    public SharedPreferences.Editor mSettingsEditor;
    public List<UserLocation> userLocations = new CopyOnWriteArrayList<UserLocation>();
    public List<ShortlistContact> suggestedContacts = new ArrayList<ShortlistContact>();
    public boolean firstTimeLaunchNewMainScreen, firstTimeLaunchShortlistScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = getSharedPreferences("relevant", MODE_PRIVATE);
        mSettingsEditor = mSettings.edit();
    }

    public void sendScreenViewToTracker(TrackerName tracker, String screenName) {}
    public void addApplets(Context ctx) {}
    public void LoadAppletsFromDB() {}
    public void loadAppStoreAppsFromDB() {}
    public void loadShortlistContactsFromDB() {}
    public void loadShortlistAppsFromDB() {}
    public void loadShortlistEntriesFromDB() {}
    public LinkedHashMap<Integer, Applet> getAppletsList() { return new LinkedHashMap<Integer, Applet>(); }
    public LinkedHashMap<Integer, Applet> getAppletsList(AppletType type, boolean flag) { return new LinkedHashMap<Integer, Applet>(); }
    public Applet getAppletFromID(int id) { return null; }
    public AppletType getAppletTypeFromID(int id) { return null; }
    public List<Applet> getAppletswEvents(String eventType) { return new ArrayList<Applet>(); }
    public int getAppletIDForForAndroidAppFilter(String androidAppIdentifier) { return -1; }
    public List<AppStoreAppEntry> getAppStoreApps(boolean flag) { return new ArrayList<AppStoreAppEntry>(); }
    public void setActiveStatus(boolean active, int appletID) {}
    public void setSwitchActiveStatus(boolean v, int appletID, String var) {}
    public void setSpinnerValue(String v, int appletID, String var) {}
    public void setColorPickerValue(int color, int appletID, String var) {}
    public void setWidgetTextValue(String v, int appletID, String var) {}
    public void createButtonAction(int appletID, String var) {}
    public void addPeoplePickerContact(Contact c, int appletID, String var) {}
    public void removePeoplePickerContact(int position, int appletID, String var) {}
    public void addLocationPickerLocation(UserLocation l, int appletID, String var) {}
    public void removeLocationPickerLocation(int position, int appletID, String var) {}
    public void AddRemoveContactInApplet(boolean add, int appletID, String var, Contact c) {}
    public List<ShortlistContact> getShortlistContacts() { return new ArrayList<ShortlistContact>(); }
    public ShortlistContact getShortlistContact(Uri uri) { return null; }
    public void addShortlistContact(ShortlistContact c, int position) {}
    public void addShortlistContactAsync(Activity a, ShortlistContact c, Runnable onDone) {}
    public void updateShortlistContact(ShortlistContact c, int shortlistEntryIndex) {}
    public void updateShortlistContactColor(Contact c, String color) {}
    public void removeShortlistContact(Contact c) {}
    public List<ShortlistApp> getShortlistApps() { return new ArrayList<ShortlistApp>(); }
    public void addShortlistApps(ShortlistApp app) {}
    public void addShortlistAppAsync(Activity a, ShortlistApp app, Runnable onDone) {}
    public void updateShortlistApps(ShortlistApp app, int shortlistEntryIndex) {}
    public void removeShortlistApp(ShortlistApp app) {}
    public List<ShortlistEntry> getShortlistEntries() { return new ArrayList<ShortlistEntry>(); }
    public ShortlistEntry getShortlistEntryForUri(Uri uri) { return null; }
    public void updateExpirationTimeForShortlistEntry(Uri uri, long expirationTimeMs) {}
    public void SetShortlistScreenOnboarding(boolean show) {}
}
