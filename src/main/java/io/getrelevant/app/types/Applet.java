/*
 * Describes one applet: id, name, description, active flag, JavaScript entry function and file,
 * triggers, named variables, logo, color, applet type and app type. The name also serves as the
 * key for app-filter applets. MakeAppletNameForAppFilterApplet builds "AndroidAppFilter." plus an
 * Android app identifier, and getAppFilterAppletAndroidAppIdentifier strips that prefix back off,
 * but only when the type is APPFILTER.
 */
package io.getrelevant.app.types;

import java.util.LinkedHashMap;

public class Applet {
    public int _id;
    public String _name; // identifies the applet
    public String _description;
    public Boolean _active;
    public String _JSmainFunction;
    public String _JSfileName;
    public Triggers _triggers;
    /**
     * LinkedHashMap keeps variables in insertion order, so iterating yields them in the order they
     * were added.
     */
    public LinkedHashMap<String, Variable> _variables;

    public String _logo;
    public String _color;
    public AppletType _type;
    public AppType _appType;
    
    public Applet(
        int id, 
        String name,
        String description,
        Boolean active,
        String JSmainFunction, 
        String JSfileName, 
        Triggers triggers, 
        LinkedHashMap<String, Variable> variables,
        AppletType type, 
        AppType appType,
        String logo, 
        String color
    ) {
        _id = id;
        _active = active;
        _name = name;
        _description = description;
        _JSmainFunction = JSmainFunction;
        _JSfileName = JSfileName;
        _triggers = triggers;
        _variables = variables;
        _type = type;
        _appType = appType;
        _logo = logo;
        _color = color;
    }
    
    /**
     * This constructor leaves _logo and _color null and sets both type fields to UNDEFINED, so
     * getAppFilterAppletAndroidAppIdentifier always returns null for applets built this way.
     */
    public Applet(
        int id, 
        String name,
        String description,
        Boolean active,
        String JSmainFunction, 
        String JSfileName, 
        Triggers triggers, 
        LinkedHashMap<String, Variable> variables) {
        
        _id = id;
        _active = active;
        _name = name;
        _description = description;
        _JSmainFunction = JSmainFunction;
        _JSfileName = JSfileName;
        _triggers = triggers;
        _variables = variables;
        _type = AppletType.UNDEFINED;
        _appType = AppType.UNDEFINED;
    }
    
    /**
     * Returns null unless the type is APPFILTER and the name has the prefix, so
     * "AndroidAppFilter.com.example.mail" yields "com.example.mail" while a SERVICES applet with
     * that same name yields null.
     */
    public String getAppFilterAppletAndroidAppIdentifier() {
    	String androidApplicationIdentifier = null;
    	if (_type == AppletType.APPFILTER) {
    		// The prefix "AndroidAppFilter." is 17 characters long, which is where the substring
    		// below starts; a name that is exactly the prefix yields an empty string.
    		if (_name.startsWith("AndroidAppFilter.")) {
    			// strip the "AndroidAppFilter." prefix
    			androidApplicationIdentifier = _name.substring(17);
    		}
    	}
    	return androidApplicationIdentifier;
    }
    
    /**
     * Inverse of getAppFilterAppletAndroidAppIdentifier: "com.example.mail" becomes
     * "AndroidAppFilter.com.example.mail"; a null argument gives "AndroidAppFilter.null".
     */
    public static String MakeAppletNameForAppFilterApplet(String androidApplicationIdentifier) {
    	return "AndroidAppFilter." + androidApplicationIdentifier;
    }
}
