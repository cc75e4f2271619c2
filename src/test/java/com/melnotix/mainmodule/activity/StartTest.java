/*
 * Checks the path from process start to the first screen: application data loading, the services
 * started at launch, the splash screen's permission gate and routing, and the first-run guide
 * pager. Tests poll with waitFor because this work finishes asynchronously. They read started
 * activities and services from the shadow application's queues, and each read removes the intent
 * it returns, so the order of checks matters.
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.service.ProcessService;
import com.melnotix.mainmodule.service.ProcessService2;
import com.melnotix.mainmodule.service.VoiceplayService;
import com.melnotix.mainmodule.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process start, daemons, splash gate and the first-run guide. */
public class StartTest extends AppTestBase {

    @Test
    public void processStartFillsAreaMapsAndOpensDb() {
        // The area maps are filled in the background; the map becoming non-null signals that
        // loading has finished.
        final BaseApplication ap = BaseApplication.getInstance();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ap.areaCodeNameMap != null;
            }
        });
        assertEquals("北京市", ap.areaCodeNameMap.get("110000"));
        assertEquals("南京市", ap.areaCodeNameMap.get("320100"));
        // The database handle is set by the same start-up work.
        assertNotNull(ap.db);
    }

    @Test
    public void daemonClientStartsBothProcessServices() {
        Set<String> started = new HashSet<>();
        Intent i;
        // Drains every service started so far; getNextStartedService removes each intent it
        // returns.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(ProcessService.class.getName()));
        assertTrue(started.contains(ProcessService2.class.getName()));
    }

    @Test
    public void splashWithAllPermissionsOpensGuideOnFirstUseThenLogin() {
        // Reports the overlay permission as granted, so only runtime permissions decide the splash
        // path.
        ShadowSettings.setCanDrawOverlays(true);
        start(SplashActivity.class);
        // The splash routes after a delay, so the test polls until an activity is queued.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // On first use the splash opens the guide and starts VoiceplayService.
        nextStarted(GuideActivity.class);
        assertEquals(VoiceplayService.class.getName(), lastStartedServiceOf(VoiceplayService.class));

        // Once first_use_app_key is saved as false, the next splash goes to login instead.
        SharePrefUtil.saveBoolean(app, "first_use_app_key", false);
        start(SplashActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        nextStarted(LoginActivity.class);
    }

    @Test
    public void splashWithDeniedPermissionShowsSettingsDialog() {
        ShadowSettings.setCanDrawOverlays(true);
        // With CAMERA denied, the splash requests runtime permissions.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        SplashActivity splash = start(SplashActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).getLastRequestedPermission() != null;
            }
        });
        // Cleared so the dialog read below is the one the refusal opens.
        ShadowAlertDialog.reset();
        // The user refuses the camera in the system prompt.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int k = 0; k < asked.length; k++) {
            // Gives -1 (PERMISSION_DENIED) for the camera and 0 (PERMISSION_GRANTED) for every
            // other permission asked.
            results[k] = asked[k].equals(android.Manifest.permission.CAMERA) ? -1 : 0;
        }
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        waitForToast("请授权必要的权限");
        // After the toast, a dialog sends the user to the system settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("申请权限失败，请前往设置。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void guideHasThreePagesAndEnterOpensLogin() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        // The pager has three pages, so index 2 is the last page, which holds the enter button.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Page views appear only after setCurrentItem lays them out, so the test polls for the
        // button.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return enterButton(pager) != null;
            }
        });
        enterButton(pager).performClick();
        nextStarted(LoginActivity.class);
    }

    /**
     * Searches the pager's current child views and returns the first visible enter_btn, or null.
     * Pages the pager has not created, or that hide the button, are skipped.
     */
    private static View enterButton(ViewPager pager) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            View b = pager.getChildAt(k).findViewById(R.id.enter_btn);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                return b;
            }
        }
        return null;
    }

    /**
     * Takes started-service intents off the queue until one for cls is found and returns its class
     * name, or returns null once the queue is empty. Intents read along the way are no longer
     * available to later checks.
     */
    private String lastStartedServiceOf(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return cls.getName();
            }
        }
        return null;
    }
}
