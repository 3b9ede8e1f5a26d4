package io.getrelevant.service.market;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

// SKELETON: the data-store issue completes it
public class MarketManager {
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
    }

    public InputStream getFileStream(Context ctx, String fileName) throws FileNotFoundException {
        return new FileInputStream(new File(ctx.getDir("market", Context.MODE_PRIVATE), fileName));
    }

    public String[] getDownloadedFiles(Context ctx) {
        return ctx.getDir("market", Context.MODE_PRIVATE).list();
    }

    public void refreshAppletsFromWeb() {
    }
}
