/*
 * Shared base for Robolectric tests that drive the app's activities against a local BackendServer,
 * started once per test class. The main looper is paused, so tests advance it themselves through
 * waitFor, which also leaves real time for work on other threads to post results. Helpers start
 * activities, check which activity the app launched next, click views by id and log in through the
 * login screen.
 */
package com.melnotix.mainmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melnotix.mainmodule.activity.LoginActivity;
import com.melnotix.mainmodule.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in of stubs/stubserver (fresh seed per test class). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The placeholder file hosts the code names (driver.example, files.example, …) reach the stand-in as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The same port is passed to BackendServer.start, so requests sent through this proxy
        // reach that server.
        System.setProperty("http.proxyPort", "18080");
        server = BackendServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected Application app;

    @Before
    public void grantPermissions() {
        // Runs before each test, so the permissions are in place before any activity is started.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_CONTACTS);
    }

    /** Runs the main looper (and lets pool threads answer) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 20 seconds of real time. Each round advances the paused main looper by
        // 50 ms of simulated time, checks the condition and then sleeps 20 ms so pool threads can
        // post their answers.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition or the sleep fails the test as an AssertionError
            // that carries the cause.
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text no
                // longer counts once another toast has replaced it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started; it must be of the given class. */
    protected <T extends Activity> Intent nextStarted(Class<T> cls) {
        // Takes the intent off the started-activity queue, so the next call sees the one after it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!next.getComponent().getClassName().equals(cls.getName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return next;
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
    }

    /** Logs in through the login page as a user does (password 123456) and opens the main tabs it starts. */
    protected MainActivity login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        click(login, R.id.login);
        // peek leaves the intent queued so that nextStarted can take it and check its class.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }
}
