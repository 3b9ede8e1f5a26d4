package io.getrelevant.service.market;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The applet files downloaded from the Relevant market, kept in the app's private "market" folder.
 * RelevantAppDataStore.addApplets loads them like the asset applets, and AppletEngine runs them from here.
 */
public class MarketManager {
    private static final String TAG = MarketManager.class.getSimpleName();
    private static final String MARKET_FOLDER = "market";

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
        Log.i(TAG, "start: " + getDownloadedFiles(mCtx).length + " downloaded applet files");
    }

    // Opens a downloaded file; FileNotFoundException when there is none of that name
    public InputStream getFileStream(Context ctx, String fileName) throws FileNotFoundException {
        return new FileInputStream(new File(ctx.getDir(MARKET_FOLDER, Context.MODE_PRIVATE), fileName));
    }

    public String[] getDownloadedFiles(Context ctx) {
        return ctx.getDir(MARKET_FOLDER, Context.MODE_PRIVATE).list();
    }

    public void refreshAppletsFromWeb() {
    }
}
