/*
 * Drives the app's start flow headlessly. run grants permissions and builds the launcher activity,
 * then loops: each pass takes from next the activity the app started and acts on it. next polls
 * the started-activity queue while run(millis) advances the paused main looper, and save renders
 * each window into a numbered PNG. The loop ends when no activity starts in time, and the server
 * is stopped either way.
 */
package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (MyApplication from the manifest, then the launcher activity) against the
 * backend stand-in, lets the start flow run as a user would and saves a screenshot of each screen under
 * target/screens. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dphone=… -Dpassword=… choose the account; -Dstub.location=lat,lng,province,city,… the phone's position).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(18080);
        // The placeholder file hosts the code names (driver.example, files.example, …) reach the stand-in as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18080");
        try {
            if (System.getProperty("stub.location") == null) {
                // Set only when the command line gave none, so -Dstub.location wins; the Baidu
                // location client reads it again at each fix.
                System.setProperty("stub.location", "32.0603,118.7969,江苏省,南京市,玄武区,中山路,315,320102");
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.READ_PHONE_STATE);
            ShadowSettings.setCanDrawOverlays(true);
            // setup takes the activity through create, start and resume and makes it visible, as a
            // launch would.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            save(screen);
            // Screens that are neither the guide nor the login are only saved; the next pass waits
            // for them to start the following activity on their own.
            while ((screen = next()) != null) {
                save(screen);
                View guidePager = screen.findViewById(R.id.vPager);
                if (guidePager != null) {
                    ViewPager pager = (ViewPager) guidePager;
                    // Page 0 was already saved above, so paging starts at 1; switching without
                    // animation and running 300 ms lets each page settle before its screenshot.
                    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page, false);
                        run(300);
                        save(screen);
                    }
                    // Falls back to an enter_btn beside the pager; a visible one inside a page
                    // overrides it, and the last visible one found wins.
                    View enter = ((View) pager.getParent()).findViewById(R.id.enter_btn);
                    for (int k = 0; k < pager.getChildCount(); k++) {
                        View b = pager.getChildAt(k).findViewById(R.id.enter_btn);
                        if (b != null && b.getVisibility() == View.VISIBLE) {
                            enter = b;
                        }
                    }
                    enter.performClick();
                } else if (screen.findViewById(R.id.login_mobile) != null) {
                    ((EditText) screen.findViewById(R.id.login_mobile)).setText(System.getProperty("phone", "13800000001"));
                    ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
                    save(screen);
                    // The click only starts the request; the next call to next picks up whatever
                    // activity the login result launches.
                    screen.findViewById(R.id.login).performClick();
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the app until it starts another screen, and builds that screen as Android would. */
    private Activity next() throws Exception {
        // 200 polls of 50 ms give the app 10 s of looper time to start an activity before the loop
        // in run ends.
        for (int k = 0; k < 200; k++) {
            run(50);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Gives the new screen 2 s of looper time for delayed posts and server replies
                // before it is saved.
                run(2000);
                return activity;
            }
        }
        return null;
    }

    /**
     * Advances the paused main looper in 50 ms steps and sleeps 10 ms of real time per step so
     * background threads can post results; millis rounds up, e.g. 120 gives three steps, 150 ms.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080×1920 measure and layout gives every screenshot the same size, whatever the
        // emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // E.g. the third shot, of SplashActivity, is 03-SplashActivity.png; past 99 the number
        // just grows wider.
        File out = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out);
    }
}
