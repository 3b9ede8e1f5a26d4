/*
 * Keeps the app's in-memory copy of the applets, the app store apps and the shortlist (contacts,
 * apps and entries) that RelevantDB stores, and writes every change to both. AppletParser reads
 * applet files into Applet objects, and each variable's widgetType picks the Widget class that
 * holds its value. The loaders replace whole collections rather than editing them, and
 * loadAppStoreAppsFromDB works from _applets, so it sees applets only after LoadAppletsFromDB has
 * run. The setters are synchronized on this object and write RelevantDB before the cached widget.
 * Shortlist contact changes also add the contact to, or remove it from, the people pickers of the
 * contact applets.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import co.getrelevant.android.R;

import com.google.android.gms.maps.model.LatLng;
import com.parse.Parse;
import com.parse.ParseAnalytics;

import io.getrelevant.app.types.AppStoreAppEntry;
import io.getrelevant.app.types.AppType;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.DefaultValues;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.app.types.Trigger;
import io.getrelevant.app.types.Triggers;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.VariableType;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.Widget;
import io.getrelevant.app.widgets.WidgetButton;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetCustom;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.app.widgets.WidgetSwitch;
import io.getrelevant.app.widgets.WidgetText;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's Application: the in-memory store of applets and shortlist over RelevantDB.
 * The screens hold the objects handed out here, so every write goes to RelevantDB and to those objects.
 */
public class RelevantAppDataStore extends Application {
    private static final String TAG = RelevantAppDataStore.class.getSimpleName();

    // Asset applet that getAppletIDForForAndroidAppFilter copies for each app; not an applet of its own
    private static final String APP_FILTER_APPLET_FILE = "app_filter.js";

    public enum TrackerName { APP_TRACKER }

    /**
     * Opened in onCreate, so both stay null until the Application has been created; the one editor
     * is shared by every caller.
     */
    public SharedPreferences mSettings;
    public SharedPreferences.Editor mSettingsEditor;
    /**
     * Holds the locations of every location picker across all applets: LoadAppletsFromDB rebuilds
     * it, and the location picker add and remove methods keep it in step.
     */
    public volatile List<UserLocation> userLocations = new CopyOnWriteArrayList<UserLocation>();
    public List<ShortlistContact> suggestedContacts = new ArrayList<ShortlistContact>();
    /**
     * Both start false; SetShortlistScreenOnboarding is the only method here that sets the
     * shortlist flag.
     */
    public boolean firstTimeLaunchNewMainScreen, firstTimeLaunchShortlistScreen;

    // The loaders replace these; the map is never changed in place, so readers on other threads can iterate it
    private volatile LinkedHashMap<Integer, Applet> _applets = new LinkedHashMap<Integer, Applet>();
    /**
     * Copy-on-write, so a thread can iterate these lists while another appends without a
     * ConcurrentModificationException; each loader swaps in a new list.
     */
    private volatile List<AppStoreAppEntry> _appStoreApps = new CopyOnWriteArrayList<AppStoreAppEntry>();
    private volatile List<ShortlistContact> _shortlistContacts = new CopyOnWriteArrayList<ShortlistContact>();
    private volatile List<ShortlistApp> _shortlistApps = new CopyOnWriteArrayList<ShortlistApp>();
    private volatile List<ShortlistEntry> _shortlistEntries = new CopyOnWriteArrayList<ShortlistEntry>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened before Parse and before any screen can read the settings.
        mSettings = getSharedPreferences("relevant", MODE_PRIVATE);
        mSettingsEditor = mSettings.edit();

        // Parse needs this before any ParseAnalytics or ParseUser call; the application id, client
        // key and server URL come from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /**
     * The tracker argument isn't read: each call sends one "screen_view" event to Parse Analytics,
     * with the screen name as its "screen" dimension, in the background.
     */
    public void sendScreenViewToTracker(TrackerName tracker, String screenName) {
        Map<String, String> dimensions = new HashMap<String, String>();
        dimensions.put("screen", screenName);
        ParseAnalytics.trackEventInBackground("screen_view", dimensions);
    }

    /* Applets: loading */

    // Called by RelevantDB when it (re)creates the tables: every applet file in the assets and the market folder
    public void addApplets(Context ctx) {
        List<String> files = AppletParser.readFilesInFolder(ctx.getAssets(), "");
        // The app filter file is a template, so it never becomes an applet of its own here.
        files.remove(APP_FILTER_APPLET_FILE);
        // A downloaded file whose name is already listed from the assets is listed only once.
        for (String file : AppletParser.readDownloadedFilesInMarketFolder(ctx)) {
            if (!files.contains(file))
                files.add(file);
        }
        // Ids count up only when an applet is stored, so a failing file uses no id: with files a,
        // b and c where b fails, a gets 1 and c gets 2.
        int id = 1;
        for (String file : files) {
            try {
                RelevantDB.getInstance().addApplet(readApplet(ctx, file, id));
                id++;
            } catch (Exception e) {
                Log.e(TAG, "addApplets: skipping " + file + ": " + e);
            }
        }
    }

    /**
     * Throws when a required key is missing or names no enum constant (an info "type" or
     * "appType", or a variable's "variableType" or "widgetType"); addApplets then skips the file.
     */
    private Applet readApplet(Context ctx, String file, int id) throws Exception {
        HashMap<String, String> info = AppletParser.getInfo(ctx, file);
        JSONObject trigger = AppletParser.getTriggers(ctx, file);
        JSONObject variablesJSON = AppletParser.getVariables(ctx, file);

        // Either trigger may be absent and is then null; triggeredBy and getAppletswEvents allow
        // for that.
        Triggers triggers = new Triggers(readTrigger(trigger.optJSONObject("Primary")), readTrigger(trigger.optJSONObject("Secondary")));
        LinkedHashMap<String, Variable> variables = new LinkedHashMap<String, Variable>();
        // Variables keep the order in which keys() yields them, as the LinkedHashMap preserves
        // insertion order.
        Iterator<String> names = variablesJSON.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject v = variablesJSON.getJSONObject(name);
            // A variable without a "label" uses its own name as its label.
            variables.put(name, new Variable(name, v.optString("label", name), v.optString("description"),
                    VariableType.valueOf(v.getString("variableType")), readWidget(v)));
        }
        return new Applet(id, info.get("name"), info.get("description"), DefaultValues.switchVal, info.get("mainFunction"), file,
                triggers, variables, AppletType.valueOf(info.get("type")), AppType.valueOf(info.get("appType")), info.get("logo"), info.get("color"));
    }

    private static Trigger readTrigger(JSONObject trigger) {
        if (trigger == null)
            return null;
        return new Trigger(strings(trigger.optJSONArray("eventTypes")), trigger.optString("description"));
    }

    /**
     * Unknown widgetType strings throw IllegalArgumentException; every WidgetType not listed in a
     * case falls to the custom widget, which needs a "customType" key.
     */
    private static Widget readWidget(JSONObject v) throws Exception {
        WidgetType type = WidgetType.valueOf(v.getString("widgetType"));
        switch (type) {
            case onoff:
                return new WidgetSwitch(v.optBoolean("value", DefaultValues.switchVal));
            case button:
                return new WidgetButton(v.optString("value"));
            case text:
                return new WidgetText(v.optString("value"));
            case spinner:
            // Both spinner kinds use WidgetSpinnerSingle, and the last argument is true only for
            // spinnermulti.
            case spinnermulti:
                return new WidgetSpinnerSingle(new ArrayList<Object>(strings(v.optJSONArray("customValues"))), v.optString("value"), type == WidgetType.spinnermulti);
            case color_picker:
                // getInt throws when "value" is missing or not a number, which skips the whole
                // applet.
                return new WidgetColorPickerSingle(new ArrayList<Object>(strings(v.optJSONArray("customValues"))), Integer.valueOf(v.getInt("value")));
            case people_picker:
                // showInShortList defaults to true when the key is missing.
                return new WidgetPeoplePickerMultiple(contacts(v.optJSONArray("customValues")), contacts(v.optJSONArray("value")), v.optBoolean("showInShortList", true));
            case location_picker:
                return new WidgetLocationPickerMultiple(locations(v.optJSONArray("customValues")), locations(v.optJSONArray("value")));
            default:
                return new WidgetCustom<String>(v.getString("customType"), v.optString("value"));
        }
    }

    /**
     * A null array gives an empty list; each element goes through String.valueOf, so a number 3
     * becomes "3".
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(String.valueOf(array.opt(i)));
        return list;
    }

    private static List<Contact> contacts(JSONArray array) {
        List<Contact> list = new ArrayList<Contact>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            String uri = c.optString("uri");
            // An empty "uri" becomes a null Uri, and a missing "color" a null color.
            list.add(new Contact(c.optString("name"), c.optString("number"), uri.isEmpty() ? null : Uri.parse(uri), c.optString("color", null)));
        }
        return list;
    }

    private static List<UserLocation> locations(JSONArray array) {
        List<UserLocation> list = new ArrayList<UserLocation>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject l = array.optJSONObject(i);
            // A missing latitude or longitude gives NaN, as optDouble returns NaN by default.
            list.add(new UserLocation(l.optString("name"), l.optString("searchString"), new LatLng(l.optDouble("latitude"), l.optDouble("longitude"))));
        }
        return list;
    }

    /**
     * Gathers the values of every location picker across all applets, then swaps in the map and
     * the location list, so readers never see a half-built map.
     */
    public void LoadAppletsFromDB() {
        LinkedHashMap<Integer, Applet> applets = RelevantDB.getInstance().getAppletsList();
        List<UserLocation> locations = new ArrayList<UserLocation>();
        for (Applet applet : applets.values()) {
            for (Variable variable : applet._variables.values()) {
                if (variable._widget instanceof WidgetLocationPickerMultiple && ((WidgetLocationPickerMultiple) variable._widget).get_value() != null)
                    locations.addAll(((WidgetLocationPickerMultiple) variable._widget).get_value());
            }
        }
        _applets = applets;
        userLocations = new CopyOnWriteArrayList<UserLocation>(locations);
    }

    /**
     * Builds the list from the cached _applets rather than from RelevantDB, keeping only APP_STORE
     * applets and flagging the PEOPLE ones.
     */
    public void loadAppStoreAppsFromDB() {
        List<AppStoreAppEntry> apps = new ArrayList<AppStoreAppEntry>();
        for (Applet applet : _applets.values()) {
            if (applet._appType == AppType.APP_STORE)
                apps.add(new AppStoreAppEntry(applet._type == AppletType.PEOPLE, applet._id));
        }
        _appStoreApps = new CopyOnWriteArrayList<AppStoreAppEntry>(apps);
    }

    public void loadShortlistContactsFromDB() {
        _shortlistContacts = new CopyOnWriteArrayList<ShortlistContact>(RelevantDB.getInstance().getShortlistContacts());
    }

    public void loadShortlistAppsFromDB() {
        _shortlistApps = new CopyOnWriteArrayList<ShortlistApp>(RelevantDB.getInstance().getShortlistApps());
    }

    public void loadShortlistEntriesFromDB() {
        _shortlistEntries = new CopyOnWriteArrayList<ShortlistEntry>(RelevantDB.getInstance().getShortlistEntries());
    }

    /* Applets: queries */

    public LinkedHashMap<Integer, Applet> getAppletsList() {
        // Returns the current map itself; once a loader or getAppletIDForForAndroidAppFilter swaps
        // the field, a reference held earlier still points to the old map.
        return _applets;
    }

    // With onShortlist, only the applets put on the shortlist as apps
    public LinkedHashMap<Integer, Applet> getAppletsList(AppletType type, boolean onShortlist) {
        // A new map keyed by applet id, in the order of _applets.
        LinkedHashMap<Integer, Applet> applets = new LinkedHashMap<Integer, Applet>();
        for (Applet applet : _applets.values()) {
            if (applet._type == type && (!onShortlist || getShortlistApp(applet._id) != null))
                applets.put(applet._id, applet);
        }
        return applets;
    }

    public Applet getAppletFromID(int appletID) {
        return _applets.get(appletID);
    }

    public AppletType getAppletTypeFromID(int appletID) {
        Applet applet = _applets.get(appletID);
        return applet == null ? null : applet._type;
    }

    // The active applets triggered by eventType; app store and app filter applets only once they are on the shortlist
    public List<Applet> getAppletswEvents(String eventType) {
        List<Applet> applets = new ArrayList<Applet>();
        for (Applet applet : _applets.values()) {
            // Inactive applets, and applets without triggers, are never returned.
            if (!applet._active || applet._triggers == null)
                continue;
            if ((applet._appType == AppType.APP_STORE || applet._type == AppletType.APPFILTER) && getShortlistApp(applet._id) == null)
                continue;
            // Either the primary or the secondary trigger can match the event.
            if (triggeredBy(applet._triggers._primary, eventType) || triggeredBy(applet._triggers._secondary, eventType))
                applets.add(applet);
        }
        return applets;
    }

    private static boolean triggeredBy(Trigger trigger, String eventType) {
        return trigger != null && trigger._eventTypes != null && trigger._eventTypes.contains(eventType);
    }

    // The app filter applet of an app, made from the app filter asset the first time
    public synchronized int getAppletIDForForAndroidAppFilter(String androidAppIdentifier) {
        String name = Applet.MakeAppletNameForAppFilterApplet(androidAppIdentifier);
        // The new id is one past the largest id seen, e.g. ids 1, 2 and 5 give 6; with no applets
        // it stays 1.
        int newID = 1;
        for (Applet applet : _applets.values()) {
            if (applet._type == AppletType.APPFILTER && name.equals(applet._name))
                return applet._id;
            newID = Math.max(newID, applet._id + 1);
        }
        try {
            Applet applet = readApplet(this, APP_FILTER_APPLET_FILE, newID);
            applet._name = name;
            // The template's triggers are replaced by one primary trigger on "notification." plus
            // the app's identifier, keeping the template's primary description, so the template
            // needs a Primary trigger.
            applet._triggers = new Triggers(new Trigger(Collections.singletonList("notification." + androidAppIdentifier), applet._triggers._primary._description));
            RelevantDB.getInstance().addApplet(applet);

            // Copies the map and swaps it in, so threads iterating the old map are never
            // disturbed; synchronized keeps two calls for the same app from both creating an
            // applet.
            LinkedHashMap<Integer, Applet> applets = new LinkedHashMap<Integer, Applet>(_applets);
            applets.put(newID, applet);
            _applets = applets;
            return newID;
        } catch (Exception e) {
            Log.e(TAG, "getAppletIDForForAndroidAppFilter " + androidAppIdentifier + ": " + e);
            // Callers get -1 when the template can't be read or stored.
            return -1;
        }
    }

    // With notOnShortlist, only the apps not put on the shortlist yet
    public List<AppStoreAppEntry> getAppStoreApps(boolean notOnShortlist) {
        List<AppStoreAppEntry> apps = new ArrayList<AppStoreAppEntry>();
        for (AppStoreAppEntry app : _appStoreApps) {
            if (!notOnShortlist || getShortlistApp(app._appletID) == null)
                apps.add(app);
        }
        return apps;
    }

    /* Applets: settings */

    private Widget getWidget(int appletID, String variableName) {
        return _applets.get(appletID)._variables.get(variableName)._widget;
    }

    public synchronized void setActiveStatus(boolean active, int appletID) {
        // RelevantDB is written first, so if it throws, the cached applet keeps its old state.
        RelevantDB.getInstance().SetAppletActiveStatus(appletID, active);
        // Changes the Applet object the screens already hold, so they see the new status without a
        // reload.
        _applets.get(appletID)._active = active;
    }

    public synchronized void setSwitchActiveStatus(boolean value, int appletID, String variableName) {
        RelevantDB.getInstance().setSwitchActiveStatus(value, appletID, variableName);
        ((WidgetSwitch) getWidget(appletID, variableName)).set_value(value);
    }

    public synchronized void setSpinnerValue(String value, int appletID, String variableName) {
        RelevantDB.getInstance().setSpinnerValue(value, appletID, variableName);
        ((WidgetSpinnerSingle) getWidget(appletID, variableName)).set_value(value);
    }

    public synchronized void setColorPickerValue(int color, int appletID, String variableName) {
        RelevantDB.getInstance().setColorPickerValue(color, appletID, variableName);
        ((WidgetColorPickerSingle) getWidget(appletID, variableName)).set_value(Integer.valueOf(color));
    }

    public synchronized void setWidgetTextValue(String value, int appletID, String variableName) {
        RelevantDB.getInstance().setWidgetTextValue(value, appletID, variableName);
        ((WidgetText) getWidget(appletID, variableName)).set_value(value);
    }

    // The custom variables an applet keeps between its runs
    public synchronized void updateCustomVariableValue(int appletID, String variableName, String value) {
        RelevantDB.getInstance().updateCustomVariableValue(appletID, variableName, value);
        ((WidgetCustom<String>) getWidget(appletID, variableName)).set_value(value);
    }

    // A button press is recorded as the time it was pressed
    public synchronized void createButtonAction(int appletID, String variableName) {
        String pressedAt = String.valueOf(System.currentTimeMillis());
        RelevantDB.getInstance().setButtonValue(pressedAt, appletID, variableName);
        ((WidgetButton) getWidget(appletID, variableName)).set_value(pressedAt);
    }

    public synchronized void addPeoplePickerContact(Contact contact, int appletID, String variableName) {
        RelevantDB.getInstance().addPeoplePickerContact(contact, appletID, variableName);
        ((WidgetPeoplePickerMultiple) getWidget(appletID, variableName)).addContact(contact);
    }

    public synchronized void removePeoplePickerContact(int position, int appletID, String variableName) {
        RelevantDB.getInstance().removePeoplePickerContact(position, appletID, variableName);
        ((WidgetPeoplePickerMultiple) getWidget(appletID, variableName)).removeContact(position);
    }

    public synchronized void addLocationPickerLocation(UserLocation location, int appletID, String variableName) {
        RelevantDB.getInstance().addLocationPickerLocation(location, appletID, variableName);
        ((WidgetLocationPickerMultiple) getWidget(appletID, variableName)).addLocation(location);
        // Adds the location to userLocations as well, so that list still holds every picker's
        // locations.
        userLocations.add(location);
    }

    public synchronized void removeLocationPickerLocation(int position, int appletID, String variableName) {
        // The location is read at the position before removeLocation runs, because the positions
        // after it shift down once it is gone.
        WidgetLocationPickerMultiple widget = (WidgetLocationPickerMultiple) getWidget(appletID, variableName);
        RelevantDB.getInstance().removeLocationPickerLocation(position, appletID, variableName);
        // Removes one equal location, so an equal location still held by another picker leaves one
        // copy in userLocations.
        userLocations.remove(widget.get_locationAtPosition(position));
        widget.removeLocation(position);
    }

    public synchronized void AddRemoveContactInApplet(boolean add, int appletID, String variableName, Contact contact) {
        if (add) {
            addPeoplePickerContact(contact, appletID, variableName);
            return;
        }
        WidgetPeoplePickerMultiple widget = (WidgetPeoplePickerMultiple) getWidget(appletID, variableName);
        // Unlike the add path, the widget goes first here, since the row RelevantDB removes is the
        // position the widget reports; a null list or a contact not in it gives -1 and nothing is
        // written.
        int position = widget.get_value() == null ? -1 : widget.removeContact(contact);
        if (position >= 0)
            RelevantDB.getInstance().removePeoplePickerContact(position, appletID, variableName);
    }

    /* Shortlist contacts */

    // The people picker of each contact applet the contact page lists (ShortlistContactDetail), by applet id
    private Map<Integer, String> getShortlistPeoplePickers() {
        Map<Integer, String> pickers = new LinkedHashMap<Integer, String>();
        for (Applet applet : _applets.values()) {
            // Skips non-PEOPLE applets and app store applets; only the first people picker of each
            // applet is taken.
            if (applet._type != AppletType.PEOPLE || applet._appType == AppType.APP_STORE)
                continue;
            for (Variable variable : applet._variables.values()) {
                if (variable._widget.getType() == WidgetType.people_picker) {
                    pickers.put(applet._id, variable._name);
                    break;
                }
            }
        }
        return pickers;
    }

    public List<ShortlistContact> getShortlistContacts() {
        return _shortlistContacts;
    }

    /**
     * The uri must not be null; a contact is matched by uri, not by object identity.
     */
    public ShortlistContact getShortlistContact(Uri uri) {
        for (ShortlistContact contact : _shortlistContacts) {
            if (uri.equals(contact._uri))
                return contact;
        }
        return null;
    }

    // The contact joins the shortlist and the people picker of each contact applet, as its page shows them checked
    public synchronized void addShortlistContact(ShortlistContact contact, int position) {
        Map<Integer, String> pickers = getShortlistPeoplePickers();
        // The entry points to the first contact applet, or to -1 when no applet has a people
        // picker.
        int appletID = pickers.isEmpty() ? -1 : pickers.keySet().iterator().next();
        ShortlistEntry entry = new ShortlistEntry(position, contact._uri, appletID, null);

        RelevantDB.getInstance().addShortlistContact(contact);
        RelevantDB.getInstance().addShortlistEntry(entry);
        _shortlistContacts.add(contact);
        _shortlistEntries.add(entry);
        // Each picker add also writes to RelevantDB for that applet.
        for (Map.Entry<Integer, String> picker : pickers.entrySet())
            addPeoplePickerContact(contact, picker.getKey(), picker.getValue());
    }

    public void addShortlistContactAsync(Activity activity, final ShortlistContact contact, Runnable onDone) {
        runInBackground(activity, new Runnable() {
            public void run() {
                synchronized (RelevantAppDataStore.this) {
                    // The size is read inside the lock, so two concurrent adds get different
                    // positions, each at the end of the list.
                    addShortlistContact(contact, _shortlistEntries.size());
                }
            }
        }, onDone);
    }

    /**
     * Only the color is saved; the entry index isn't read.
     */
    public synchronized void updateShortlistContact(ShortlistContact contact, int shortlistEntryIndex) {
        updateShortlistContactColor(contact, contact._color);
    }

    /**
     * Updates the shortlist table, the contacts table, the given object, the cached shortlist
     * contact with the same uri and every people picker that holds that uri.
     */
    public synchronized void updateShortlistContactColor(Contact contact, String color) {
        RelevantDB.getInstance().updateShortlistContactColor(contact, color);
        RelevantDB.getInstance().updateContactColor(contact, color);
        contact._color = color;
        ShortlistContact cached = getShortlistContact(contact._uri);
        if (cached != null)
            cached._color = color;
        for (Applet applet : _applets.values()) {
            for (Variable variable : applet._variables.values()) {
                if (variable._widget instanceof WidgetPeoplePickerMultiple && ((WidgetPeoplePickerMultiple) variable._widget).get_value() != null)
                    ((WidgetPeoplePickerMultiple) variable._widget).updateContactColor(contact._uri, color);
            }
        }
    }

    public synchronized void removeShortlistContact(Contact contact) {
        // A null contact is ignored.
        if (contact == null)
            return;
        RelevantDB.getInstance().removeShortlistContact(contact);
        RelevantDB.getInstance().removeShortlistEntry(contact._uri);
        // Looked up by uri, so a different object with the same uri still removes the cached one;
        // when none is found, nothing is removed.
        _shortlistContacts.remove(getShortlistContact(contact._uri));
        _shortlistEntries.remove(getShortlistEntryForUri(contact._uri));
        // Contacts that are not in a picker give position -1 there and are skipped.
        for (Map.Entry<Integer, String> picker : getShortlistPeoplePickers().entrySet())
            AddRemoveContactInApplet(false, picker.getKey(), picker.getValue(), contact);
    }

    /* Shortlist apps */

    public List<ShortlistApp> getShortlistApps() {
        return _shortlistApps;
    }

    private ShortlistApp getShortlistApp(int appletID) {
        for (ShortlistApp app : _shortlistApps) {
            if (app._id == appletID)
                return app;
        }
        return null;
    }

    public synchronized void addShortlistApps(ShortlistApp app) {
        // The entry goes at the end of the list; the applet must be in _applets, or this throws
        // NullPointerException before anything is written.
        ShortlistEntry entry = new ShortlistEntry(_shortlistEntries.size(), null, app._id, _applets.get(app._id).getAppFilterAppletAndroidAppIdentifier());
        RelevantDB.getInstance().addShortlistApp(app);
        RelevantDB.getInstance().addShortlistEntry(entry);
        _shortlistApps.add(app);
        _shortlistEntries.add(entry);
    }

    public void addShortlistAppAsync(Activity activity, final ShortlistApp app, Runnable onDone) {
        runInBackground(activity, new Runnable() {
            public void run() {
                // No outer lock is needed here, because addShortlistApps is synchronized and reads
                // the entry count itself.
                addShortlistApps(app);
            }
        }, onDone);
    }

    // The index is the app's place in a filtered list, so the app is found by its id
    public synchronized void updateShortlistApps(ShortlistApp app, int shortlistEntryIndex) {
        RelevantDB.getInstance().updateShortlistAppColor(app, app._color);
        // The app passed in may be a copy, so the cached app with the same id is updated too.
        ShortlistApp cached = getShortlistApp(app._id);
        if (cached != null)
            cached._color = app._color;
    }

    public synchronized void removeShortlistApp(ShortlistApp app) {
        if (app == null)
            return;
        RelevantDB.getInstance().removeShortlistApp(app._id);
        RelevantDB.getInstance().removeShortlistEntry(app._id);
        _shortlistApps.remove(getShortlistApp(app._id));
        // A copy-on-write list iterates over a snapshot, so removing during the loop is allowed;
        // every entry for the applet is removed.
        for (ShortlistEntry entry : _shortlistEntries) {
            if (entry._appletID == app._id)
                _shortlistEntries.remove(entry);
        }
    }

    /* Shortlist entries */

    public List<ShortlistEntry> getShortlistEntries() {
        return _shortlistEntries;
    }

    /**
     * The uri must not be null; app entries have a null uri and never match.
     */
    public ShortlistEntry getShortlistEntryForUri(Uri uri) {
        for (ShortlistEntry entry : _shortlistEntries) {
            if (uri.equals(entry._uri))
                return entry;
        }
        return null;
    }

    public synchronized void updateExpirationTimeForShortlistEntry(Uri uri, long expirationTimeMs) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("expirationTimeUTC", expirationTimeMs);
        // Writes to the entries table directly, matching rows whose uri column equals the Uri's
        // string form, and then updates the cached entry, if there is one.
        RelevantDB.getInstance()._dbAdapter._database.update("ShortlistEntriesTable", contentValues, "uri = ?", new String[] { String.valueOf(uri) });
        ShortlistEntry entry = getShortlistEntryForUri(uri);
        if (entry != null)
            entry._expirationTimeUTC = expirationTimeMs;
    }

    public void SetShortlistScreenOnboarding(boolean show) {
        firstTimeLaunchShortlistScreen = show;
    }

    // Runs work off the UI thread, then onDone on it, also when the work failed
    private void runInBackground(final Activity activity, final Runnable work, final Runnable onDone) {
        // Each call starts its own thread; a failure is only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    work.run();
                } catch (Exception e) {
                    Log.e(TAG, "runInBackground: " + e);
                }
                // onDone runs on the UI thread whether or not the work threw.
                activity.runOnUiThread(onDone);
            }
        }).start();
    }
}
