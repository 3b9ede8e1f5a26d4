/*
 * Reads applet scripts, each a JavaScript file that defines a global preferences object, and pulls
 * parts of that object out for the app. Every loader tries the bundled assets first, falls back to
 * MarketManager's downloaded copy, then runs the script in a fresh Rhino context. getInfo returns
 * selected fields as strings, while getTriggers and getVariables turn the trigger and variables
 * sub-objects into JSONObjects. The folder readers list .js files, and parse flattens a nested
 * JSONObject into a flat key-value map.
 */
package io.getrelevant.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import io.getrelevant.app.types.AppType;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.service.market.MarketManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;

public class AppletParser {

    private static final String TAG = AppletParser.class.getSimpleName();

    /**
     * Any IOException from the asset lookup, not only a missing file, sends the read to the
     * downloaded copy; a FileNotFoundException from that second lookup is rethrown to the caller.
     */
    public static  HashMap<String, String> getInfo(Context context, String filename) throws Exception{
        StringBuffer sbMainFunction = new StringBuffer();
        try {
            InputStream is = context.getResources().getAssets().open(filename);
            sbMainFunction = convertStreamToString(is);
        } catch (IOException e) {
            try {
                InputStream is = MarketManager.getInstance().getFileStream(context, filename);
                sbMainFunction = convertStreamToString(is);
            } catch (FileNotFoundException e1) {
                throw e1;
            }
        }

        // Context.enter binds a Rhino context to the current thread, and the exit in the finally
        // block must pair with it even when evaluation fails.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        HashMap<String, String> infoMap= new HashMap<String, String>();
        try {
            // Initialize the standard objects (Object, Function, etc.) This must be done before scripts can be executed.
            Scriptable scope = cx.initSafeStandardObjects();
            // Optimization level -1 makes Rhino interpret the script instead of compiling it to
            // Java bytecode, which the Android runtime cannot load.
            cx.setOptimizationLevel(-1);
            cx.evaluateString(scope, "" + sbMainFunction, "<cmd>", 1, null);

            // The script must define a global named preferences; its properties are read only
            // after evaluation has run.
            Scriptable prefScriptable = (Scriptable) scope.get("preferences", scope);

            // name, mainFunction and description are cast directly, so a missing or non-string
            // value throws out of getInfo, whereas the helpers below fall back instead.
            infoMap.put("name", (String) prefScriptable.get("name", prefScriptable));
            infoMap.put("mainFunction", (String) prefScriptable.get("mainFunction", prefScriptable));
            infoMap.put("description", (String) prefScriptable.get("description", prefScriptable));
            infoMap.put("type", getAppletType(prefScriptable));
            infoMap.put("appType", getAppType(prefScriptable));
            infoMap.put("logo", getLogo(prefScriptable));
            infoMap.put("color", getColor(prefScriptable));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return infoMap;
    }


    /**
     * Falls back to the text of AppletType.UNDEFINED when the type cannot be read as a String, for
     * example when the key is absent.
     */
    private static String getAppletType(Scriptable prefScriptable)
    {
        String s;
        try{
            s = (String) prefScriptable.get("type", prefScriptable);
        }catch(Exception e){
            s = String.valueOf(AppletType.UNDEFINED);
        }
        return s;
    }

    /**
     * Same fallback pattern, using AppType.UNDEFINED.
     */
    private static String getAppType(Scriptable prefScriptable)
    {
        String s;
        try{
            s = (String) prefScriptable.get("appType", prefScriptable);
        }catch(Exception e){
            s = String.valueOf(AppType.UNDEFINED);
        }
        return s;
    }

    /**
     * Logo, and color below, are optional: any failure to read them yields null, which getInfo
     * stores in the map unchanged.
     */
    private static String getLogo(Scriptable prefScriptable)
    {
        String s = null;
        try{
            s = (String) prefScriptable.get("logo", prefScriptable);
        }catch(Exception e){
        }
        return s;
    }

    private static String getColor(Scriptable prefScriptable)
    {
        String s = null;
        try{
            s = (String) prefScriptable.get("color", prefScriptable);
        }catch(Exception e){
        }
        return s;
    }

    public static JSONObject getTriggers(Context context, String filename) throws Exception{
        StringBuffer sbTrigger = new StringBuffer();
        try {
            InputStream is = context.getResources().getAssets().open(filename);
            sbTrigger = convertStreamToString(is);
        } catch (IOException e) {
            try {
                InputStream is = MarketManager.getInstance().getFileStream(context, filename);
                sbTrigger = convertStreamToString(is);
            } catch (FileNotFoundException e1) {
                throw e1;
            }
        }

        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        JSONObject trigJSON;
        try {
            // Initialize the standard objects (Object, Function, etc.) This must be done before scripts can be executed.
            Scriptable scope = cx.initSafeStandardObjects();

            cx.setOptimizationLevel(-1);

            cx.evaluateString(scope, "" + sbTrigger, "<cmd>", 1, null);

            Scriptable prefScriptable = (Scriptable) scope.get("preferences", scope);
            // The trigger object is serialized with Rhino's JSON.stringify and re-parsed by
            // org.json, turning the script object into a JSONObject the rest of the app can use.
            Scriptable trigScriptable =(Scriptable) prefScriptable.get("trigger", prefScriptable);

            Object triggerObject = NativeJSON.stringify(cx,prefScriptable,trigScriptable,null,null);

            trigJSON = new JSONObject(triggerObject.toString());
        } finally {
            org.mozilla.javascript.Context.exit();
        }

        return trigJSON;
    }

    /**
     * Same load and evaluate steps as getTriggers, but returns preferences.variables as JSON.
     */
    public static JSONObject getVariables(Context context, String filename) throws Exception{
        StringBuffer sbVariable = new StringBuffer();
        try {
            InputStream is = context.getResources().getAssets().open(filename);
            sbVariable = convertStreamToString(is);
        } catch (IOException e) {
            try {
                InputStream is = MarketManager.getInstance().getFileStream(context, filename);
                sbVariable = convertStreamToString(is);
            } catch (FileNotFoundException e1) {
                throw e1;
            }
        }

        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        JSONObject varJSON;
        try {
            // Initialize the standard objects (Object, Function, etc.) This must be done before scripts can be executed.
            Scriptable scope = cx.initSafeStandardObjects();

            cx.setOptimizationLevel(-1);

            cx.evaluateString(scope, "" + sbVariable, "<cmd>", 1, null);

            Scriptable prefScriptable = (Scriptable) scope.get("preferences", scope);
            Scriptable varScriptable =(Scriptable) prefScriptable.get("variables", prefScriptable);
            Object variableObject = NativeJSON.stringify(cx,prefScriptable,varScriptable,null,null);
            varJSON = new JSONObject(variableObject.toString());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return varJSON;
    }

    public static String content;
    /**
     * Reads the stream as UTF-8 line by line and rejoins the lines with '\n', so "a\r\nb" becomes
     * "a\nb\n": every line, including the last, ends with '\n', and an empty stream gives an empty
     * buffer.
     */
    public static StringBuffer convertStreamToString(InputStream is) throws IOException {

        StringWriter writer = new StringWriter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            String data = null;
            StringBuffer text = new StringBuffer();
            while ((data = reader.readLine()) != null) {
                // results are discarded, so the line is appended unchanged, with its line break
                data.replaceAll("\n", "");
                data.replaceAll("\r","");
                data.replaceAll("\t", "");
                text=text.append(data).append('\n');


            }
            return text;

        } finally {

            // The caller's stream is closed here whether or not reading succeeds.
            is.close();
        }


    }

    /**
     * Lists the names directly under path in the assets and keeps those whose extension is js, in
     * any letter case; if listing fails, the failure is logged and an empty list is returned.
     */
    public static ArrayList<String> readFilesInFolder(AssetManager mgr,String path){

        ArrayList<String> appletList = new ArrayList<String>();
        try {

            String list[] = mgr.list(path);

            if (list != null){
                for(int i=0;i < list.length;i++){
                    String name= list[i];

                    // The extension is the text after the last dot, so "weather.JS" gives "JS" and
                    // matches, while a name with no dot is compared whole, e.g. "readme" gives
                    // "readme".
                    String fileExtension = list[i].substring(list[i].lastIndexOf(".")+1, list[i].length());
                    if ( ( fileExtension.equalsIgnoreCase("js") ) ) {
                        appletList.add(name);
                    }
                }
            }
        } catch (IOException e) {
            Log.v("List error:", "can't list" + path);

        }




        return appletList;
    }

    /**
     * Applies the same filter to MarketManager's downloaded files; any exception is logged and
     * yields an empty list.
     */
    public static ArrayList<String> readDownloadedFilesInMarketFolder(Context ctx){
        ArrayList<String> appletList = new ArrayList<String>();

        try {
            String list[] = MarketManager.getInstance().getDownloadedFiles(ctx);
            if (list != null){
                for(int i=0;i < list.length;i++){
                    String name= list[i];
                    String fileExtension = list[i].substring(list[i].lastIndexOf(".")+1, list[i].length());
                    if ( ( fileExtension.equalsIgnoreCase("js") ) ) {
                        appletList.add(name);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("List error:", "can't list Market Downloaded files");

        }




        return appletList;
    }

    /**
     * Flattens nested objects into out and returns that same map: child objects are walked
     * recursively and only their leaf keys are stored, so {"a":{"b":"1"},"c":"2"} adds b=1 and c=2
     * but no a.
     */
    public static Map<String, String> parse(JSONObject json, Map<String, String> out) throws JSONException{

        final Iterator<String> keys = json.keys();
        while( keys.hasNext() ){
            final String key = keys.next();
            String val = null;
            try{
                // getJSONObject throws when the value is not an object, and that exception is what
                // routes leaf values to the string branch.
                final JSONObject value = json.getJSONObject(key);
                parse(value, out);
            }catch(Exception e){
                val = json.getString(key);
            }

            if(val != null){
                // Keys are stored without their parent's name, so a key repeated at different
                // depths keeps whichever value is put last.
                out.put(key, val);
            }
        }
        return out;
    }
}
