package io.getrelevant.service.market;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.getrelevant.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The applet files downloaded from the Relevant market, kept in the app's private "market" folder.
 * RelevantAppDataStore.addApplets loads them like the asset applets, and AppletEngine runs them from here.
 */
public class MarketManager {
    private static final String TAG = MarketManager.class.getSimpleName();
    private static final String MARKET_FOLDER = "market";

    /**
     * Created on the first getInstance call. setContext must run before start or
     * refreshAppletsFromWeb, which use mCtx.
     */
    private static MarketManager instance = null;
    private Context mCtx = null;

    public static MarketManager getInstance() {
        if (instance == null)
            instance = new MarketManager();
        return instance;
    }

    public MarketManager setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }

    public void start() {
        // getDir creates the folder if it is missing, so a fresh install logs 0 files.
        Log.i(TAG, "start: " + getDownloadedFiles(mCtx).length + " downloaded applet files");
    }

    // Opens a downloaded file; FileNotFoundException when there is none of that name
    public InputStream getFileStream(Context ctx, String fileName) throws FileNotFoundException {
        return new FileInputStream(new File(ctx.getDir(MARKET_FOLDER, Context.MODE_PRIVATE), fileName));
    }

    public String[] getDownloadedFiles(Context ctx) {
        return ctx.getDir(MARKET_FOLDER, Context.MODE_PRIVATE).list();
    }

    // Downloads every applet file that the market's listing (one name a line, at the market_url setting) names
    public void refreshAppletsFromWeb() {
        String marketURL = mCtx.getString(R.string.market_url);
        HttpClient client = new DefaultHttpClient();
        try {
            String listing = client.execute(new HttpGet(marketURL), new BasicResponseHandler());
            // trim also strips a trailing \r, so a listing with CRLF line ends gives the same
            // names. Blank lines are skipped.
            for (String name : listing.split("\n")) {
                name = name.trim();
                if (name.isEmpty())
                    continue;
                // The encoded name is appended directly to market_url, so "lamp.js" is fetched
                // from market_url + "lamp.js". The setting must end where a file name can follow.
                String applet = client.execute(new HttpGet(marketURL + Uri.encode(name)), new BasicResponseHandler());
                // The file is saved under the name exactly as listed and replaces an earlier
                // download of that name.
                FileOutputStream out = new FileOutputStream(new File(mCtx.getDir(MARKET_FOLDER, Context.MODE_PRIVATE), name));
                try {
                    out.write(applet.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                Log.i(TAG, "refreshAppletsFromWeb: downloaded " + name);
            }
        } catch (IOException e) {
            Log.e(TAG, "refreshAppletsFromWeb: " + e);
        }
    }
}
