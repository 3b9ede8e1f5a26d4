/*
 * Posts timeline cards as JSON to the Mirror API address held in the app's string resources.
 * Requests run one at a time on the client's own background thread, so callers never wait on the
 * network. The shared HttpClient gets its timeouts once, in the constructor. setContext() must be
 * called before the first card runs, because the worker reads the URL through that context. Every
 * failure, including a timeout or a response status of 300 or more, is only logged.
 */
package io.getrelevant.service.glass;

import android.content.Context;
import android.util.Log;

import io.getrelevant.service.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Client of the Google Mirror API: puts cards on the timeline of the user's Glass.
 * The API's address is the string setting mirror_api_url.
 */
public class MirrorApiClient {
    private static final String TAG = MirrorApiClient.class.getSimpleName();

    private static MirrorApiClient sInstance = null;
    private Context mCtx = null;
    private DefaultHttpClient mClient;
    /**
     * One thread runs queued posts in the order they were submitted, so the single
     * DefaultHttpClient serves only one request at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /** Connection timeout */
    private static final int CONNECT_TIMEOUT = 2500;

    /** Socket timeout */
    private static final int REQUEST_TIMEOUT = 5000;

    private MirrorApiClient() {
        mClient = new DefaultHttpClient();
        // Both timeouts are in milliseconds: 2.5 s to connect and 5 s without data on the socket.
        HttpConnectionParams.setConnectionTimeout(mClient.getParams(), CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(mClient.getParams(), REQUEST_TIMEOUT);
    }

    public static MirrorApiClient getInstance() {
        if (sInstance == null) {
            synchronized (MirrorApiClient.class) {
                if (sInstance == null) {
                    sInstance = new MirrorApiClient();
                }
            }
        }
        return sInstance;
    }

    public MirrorApiClient setContext(Context context) {
        mCtx = context;
        return this;
    }

    /**
     * Inserts a timeline card with the title and text, in the background.
     */
    public void insertTimelineItem(final String title, final String text) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject item = new JSONObject();
                    item.put("title", title);
                    item.put("text", text);
                    item.put("notification", new JSONObject().put("level", "DEFAULT"));
                    // "timeline" is appended directly to the resource string, so that string must
                    // end with a path separator.
                    HttpPost post = new HttpPost(mCtx.getString(R.string.mirror_api_url) + "timeline");
                    post.setEntity(new StringEntity(item.toString(), "UTF-8"));
                    post.setHeader("Content-Type", "application/json");
                    // BasicResponseHandler returns the body only for a status below 300. Otherwise
                    // it throws HttpResponseException, which the catch below receives.
                    String response = mClient.execute(post, new BasicResponseHandler());
                    Log.i(TAG, "insertTimelineItem: " + response);
                } catch (Exception e) {
                    // The card is dropped without retry. This includes a NullPointerException
                    // thrown when setContext() was never called.
                    Log.e(TAG, "insertTimelineItem failed: " + e);
                }
            }
        });
    }
}
