package io.getrelevant.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;

import io.getrelevant.app.types.EventType;
import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command, not a test of the suite: mvn test -Dtest=StartRelevant [-Drelevant.user=EMAIL:PASSWORD]
 * Starts the program as a phone would: the stand-in server, the Application, the launcher and what it starts,
 * until the background service is ready; then prints the texts of the screen it ends on and saves
 * its picture as target/relevant-screen.png. With relevant.user, that account (made if new) is signed in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRelevant {

    /**
     * Set only by the handler installed in startService, and |= keeps it true once the ready event
     * has been seen. When it is false, the report line ends with "(service not ready)".
     */
    private boolean mServiceReady;
    /**
     * Keyed by component class name, so a later intent for a class already running is sent to the
     * same controller and does not create a second instance.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * One counter shared by all services and commands, pre-incremented, so start ids run 1, 2, 3
     * in delivery order.
     */
    private int mStartId;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();

        String user = System.getProperty("relevant.user");
        if (user != null) {
            String[] emailPassword = user.split(":", 2);
            ParseUser account = new ParseUser();
            account.setUsername(emailPassword[0]);
            account.setEmail(emailPassword[0]);
            account.setPassword(emailPassword[1]);
            try {
                // Any ParseException from sign-up, such as for an account that already exists,
                // falls through to a plain login. If that login also fails, its exception ends the
                // run.
                account.signUp();
            } catch (ParseException e) {
                ParseUser.logIn(emailPassword[0], emailPassword[1]);
            }
        }

        // The home screen starts the launcher; follow the services and activities it starts
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Holds the last activity built, which is the one reported and drawn below.
        Activity screen = null;
        while (next != null) {
            // setup() drives the activity through create, start, resume and visible, so the
            // services and activities it starts are queued by the time the next lines drain them.
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Drains every queued service intent before taking the next activity, so the services
            // a screen starts are running before the screen it launches is built.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
                startService(app, service);
            // Each call removes one started activity from the queue, and null ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        idle(1000);

        System.out.println("\n== " + screen.getClass().getName() + (mServiceReady ? "" : " (service not ready)"));
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the w360dp-h640dp
        // qualifier.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/relevant-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath() + "\n");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, because its class name is loaded directly.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    // As Android does: create it once, hand it each start command, and give its binder to those who bind to it
    @SuppressWarnings("unchecked")
    private void startService(Application app, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // A repeat start only delivers startCommand with the next id; it is not created again.
        if (mServices.containsKey(name)) {
            mServices.get(name).withIntent(intent).startCommand(0, ++mStartId);
            return;
        }
        ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        mServices.put(name, controller);
        Service service = controller.create().startCommand(0, ++mStartId).get();
        // Registers the service's binder so that later bindService calls for this component
        // receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        if (service instanceof RelevantBackgroundService)
            ((RelevantBackgroundService) service).mInterface.setActivityCallbackHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    mServiceReady |= EventType.BACKGROUND_SERVICE_READY.equals(EventType.getEventType(msg));
                }
            });
        // Waits up to 300 rounds of idle(100), about 30 s, for each newly created service. It
        // stops at once if the service is already ready.
        for (int i = 0; i < 300 && !mServiceReady; i++)
            idle(100);
    }

    private static void idle(long ms) throws InterruptedException {
        // The first idle runs queued main-looper work, the sleep lets background threads post
        // their results, and the second idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed as is. An empty field prints its hint in brackets, so
            // input fields still show on the screen report.
            if (text.getText().length() > 0)
                System.out.println(text.getText());
            else if (text.getHint() != null)
                System.out.println("[" + text.getHint() + "]");
        }
        // Walks depth-first in child order, so texts print top-down as they are laid out in the
        // tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
