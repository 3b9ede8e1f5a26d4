/*
 * Shows the main screen: swipeable cue cards, plus a feed of recent notifications with what
 * applets logged for them. On create it binds RelevantBackgroundService and hands it a Handler.
 * The screen's own database reads wait until that Handler gets BACKGROUND_SERVICE_READY; after
 * that, onResume and feed-update events reload the screen. The options menu opens the shortlist,
 * an applet list dialog, and calendar, Bluetooth device and test screens.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import co.getrelevant.android.R;

import com.nordavo.cardsui.views.CardUI;
import com.parse.ParseAnalytics;

import io.getrelevant.app.shortlist.ShortlistActivity;
import io.getrelevant.app.types.EventType;
import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.service.dal.BluetoothDeviceListActivity;
import io.getrelevant.service.db.RelevantDB;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main ("now") screen: the cues above, the feed of what the applets logged below.
 * It binds the background service, which tells it when it is ready and when the feed changed.
 */
public class NewMainActivity extends Activity {

    private static final String TAG = NewMainActivity.class.getSimpleName();
    /**
     * Most feed rows read, used for both the raw data query and the applet data query.
     */
    private static final int NOTIFICATION_FEED_SIZE = 50;

    // Set by the feed's rows: show only the entries of one person (or applet)
    public boolean setNotificationFilter = false;
    public String personFilter = null;
    public String appletFilter = null;

    private CardUI mCuesView;
    private ListView mNotificationFeed;
    private RelevantBackgroundService mBoundService;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean mIsBound = false;
    /**
     * Set by the ready event and never cleared; it gates the refreshes in onResume and on feed
     * updates.
     */
    private boolean mIsServiceReady = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        mCuesView = (CardUI) findViewById(R.id.cues_view);
        mCuesView.setSwipeable(true);
        mNotificationFeed = (ListView) findViewById(R.id.notification_feed);

        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later
        // through mServiceConnection.
        mIsBound = bindService(new Intent(this, RelevantBackgroundService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);

        ParseAnalytics.trackEventInBackground("new_main_activity.on_create");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The DB is opened by the service: before it is ready there is nothing to show
        if (mIsServiceReady) {
            refreshScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    private void refreshScreen() {
        // CueManager is a shared instance, so it is pointed at this activity and its card view
        // before each refresh.
        CueManager.getInstance().setContext(this, mCuesView).refreshCues(false);
        loadNotificationFeed();
    }

    public void loadNotificationFeed() {
        // A new adapter is built on every reload. personFilter and appletFilter are passed only to
        // the applet data query, not to the raw notification query.
        mNotificationFeed.setAdapter(new Notification_feed_adapter(this,
                RelevantDB.getInstance().ReadNotificationRawData(NOTIFICATION_FEED_SIZE),
                RelevantDB.getInstance().ReadNotificationAppletData(NOTIFICATION_FEED_SIZE, personFilter, appletFilter),
                true));
    }

    /**
     * Created on the main thread along with the activity, so service events are handled on the UI
     * thread.
     */
    private final Handler mServiceEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String eventType = EventType.getEventType(msg);
            if (EventType.BACKGROUND_SERVICE_READY.equals(eventType)) {
                mIsServiceReady = true;
                refreshScreen();
            } else if (EventType.ACTIVITY_FEED_UPDATE.equals(eventType) && mIsServiceReady) {
                loadNotificationFeed();
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((RelevantBackgroundService.SeerBackgroundServiceBinder) service).getService();
            // Registers the Handler with the service; this is how the ready and feed-update events
            // reach this screen.
            mBoundService.mInterface.setActivityCallbackHandler(mServiceEventHandler);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only clears the reference. mIsBound stays true, so onDestroy still unbinds.
            mBoundService = null;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_shortlist) {
            startActivity(new Intent(this, ShortlistActivity.class));
        } else if (id == R.id.action_applets) {
            // Built fresh on each tap from the application's current applet list, and shown in a
            // dialog without buttons.
            ListView applets = new ListView(this);
            applets.setAdapter(new AppletNamesListAdapter(this, ((RelevantAppDataStore) getApplication()).getAppletsList()));
            new AlertDialog.Builder(this).setTitle(R.string.action_applets).setView(applets).show();
        } else if (id == R.id.action_calendars) {
            startActivity(new Intent(this, CalendarSelectActivity.class));
        } else if (id == R.id.action_ble_devices) {
            startActivity(new Intent(this, BluetoothDeviceListActivity.class));
        } else if (id == R.id.action_test_screen) {
            startActivity(new Intent(this, TestScreen.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
