/*
 * Drives the settings area through Robolectric: each test logs in, walks from the Mine tab to a
 * screen, acts on views or dialogs, then checks text, toasts, started intents or files on disk.
 * settings() and share() give the shared way in, and both start the next screen from the intent
 * the click produced. dialog() and press() find the newest AlertDialog, click one of its buttons
 * and then run the main looper, so work the click posts has finished before the test asserts. Two
 * in-process ContentProvider subclasses serve contact rows, registered per test under the contacts
 * authority. Tests reset ShadowAlertDialog wherever an older dialog could satisfy dialog().
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.wigdet.RecordButton;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, cache, version check, about/disclaimer, voice feedback, hotline and sharing. */
public class SettingsTest extends AppTestBase {

    /** Logs in, then Mine → 设置. */
    private SetingActivity settings() {
        // Logs in first, because opening settings without a login goes to LoginActivity instead,
        // as the first test checks.
        MainActivity main = login("13800000001");
        click(main, R.id.ll_mine);
        // The Mine tab builds its content asynchronously, so the test polls for the entry before
        // clicking it.
        waitFor(() -> main.findViewById(R.id.approve_setting) != null);
        click(main, R.id.approve_setting);
        // Starts SetingActivity with the intent the click produced, so the screen sees whatever
        // extras Mine put on it.
        return start(SetingActivity.class, nextStarted(SetingActivity.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until any AlertDialog has been shown and returns the newest one. A stale dialog
     * satisfies the wait at once, so callers reset ShadowAlertDialog first when one may already
     * exist.
     */
    private static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button and drains the main looper, so listeners that post work have run before
     * the caller asserts, such as refreshing the cache label or starting a call.
     */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowVersionAndCacheSizeOrAskForLogin() throws Exception {
        // Without a login, opening settings goes straight to LoginActivity.
        start(SetingActivity.class);
        nextStarted(LoginActivity.class);

        // Writes 3 << 20 = 3,145,728 zero bytes into the cache directory, which the screen shows
        // as 3.00MB (3,145,728 / 1024 / 1024 = 3).
        new FileOutputStream(new File(app.getCacheDir(), "img.cache")).write(new byte[3 << 20]);
        SetingActivity s = settings();
        assertEquals("设置", text(s, R.id.common_title_text));
        assertEquals("当前版本  V 1.0.0", text(s, R.id.setting_tv_version));
        assertEquals("3.00MB", text(s, R.id.tv_cache));
    }

    @Test
    public void clearCacheAfterConfirmation() throws Exception {
        // Uses the same 3 MiB file, so the label starts at 3.00MB and a cancelled clean can be
        // seen to leave it unchanged.
        new FileOutputStream(new File(app.getCacheDir(), "img.cache")).write(new byte[3 << 20]);
        SetingActivity s = settings();
        click(s, R.id.approve_clean);
        AlertDialog d = dialog();
        assertEquals("是否清理缓存", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3.00MB", text(s, R.id.tv_cache));
        // Resets the dialog record so that dialog() waits for the second confirmation instead of
        // returning the first one, which is already dismissed.
        ShadowAlertDialog.reset();
        click(s, R.id.approve_clean);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After confirming, the label drops to 0K and the file itself is gone from the cache
        // directory.
        assertEquals("0K", text(s, R.id.tv_cache));
        assertFalse(new File(app.getCacheDir(), "img.cache").exists());
    }

    @Test
    public void versionCheckOffersTheServersNewerRelease() {
        SetingActivity s = settings();
        // Clears any dialog shown while the screen opened, so the dialog checked is the update
        // prompt.
        ShadowAlertDialog.reset();
        click(s, R.id.approve_update);
        AlertDialog d = dialog();
        // The message is the release note from the server's version answer, and the positive
        // button offers to update now.
        assertEquals("修复若干问题", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aboutAndDisclaimerPages() {
        SetingActivity s = settings();
        click(s, R.id.approve_about);
        // Without TAG_JUMP the activity shows the about title and text.
        DisclaimerActivity about = start(DisclaimerActivity.class, nextStarted(DisclaimerActivity.class));
        assertEquals("关于我们", text(about, R.id.common_title_text));
        assertTrue(text(about, R.id.tvAboutUsDescription).contains("畅途通由中国车联网业内最早一批从业者"));

        // TAG_JUMP = 1 switches the same activity to the disclaimer title and text.
        DisclaimerActivity disclaimer = start(DisclaimerActivity.class, new Intent(app, DisclaimerActivity.class).putExtra("TAG_JUMP", 1));
        assertEquals("免责说明", text(disclaimer, R.id.common_title_text));
        assertTrue(text(disclaimer, R.id.tvAboutUsDescription).contains("打4000000000给我们"));
    }

    @Test
    public void voiceFeedbackIsUploadedAndSent() throws Exception {
        SetingActivity s = settings();
        click(s, R.id.approve_feedback);
        ContactCustomerActivity c = start(ContactCustomerActivity.class, nextStarted(ContactCustomerActivity.class));
        // The button records between touch down and touch up; record() performs that gesture.
        RecordButton button = (RecordButton) c.findViewById(R.id.complaint_record_up);

        // MediaRecorder writes nothing here: without a clip the upload fails
        record(button, null);
        waitForToast("上传语音失败，请稍后重试");
        // the clip the microphone would have made, where the button records it
        record(button, new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4});
        waitForToast("谢谢您的建议！");
        // leaving the screen deletes the recordings
        File dir = new File((String) ReflectionHelpers.getField(button, "audioPath")).getParentFile();
        click(c, R.id.common_title_btn_back);
        assertEquals(0, dir.listFiles().length);
        assertTrue(c.isFinishing());
    }

    /**
     * Presses and releases the button with a real pause between. When clip is non-null, its bytes
     * are written to the button's current audioPath before the release, so the upload reads them.
     */
    private static void record(RecordButton button, byte[] clip) throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100); // the button measures the hold on the wall clock: a clip under 1 s is dropped
        if (clip != null) {
            // The path is read after the press, so it is the path for this recording.
            new FileOutputStream((String) ReflectionHelpers.getField(button, "audioPath")).write(clip);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void hotlineOpensTheDialerOrAsksForThePermission() {
        SetingActivity s = settings();
        click(s, R.id.approve_customer);
        AlertDialog d = dialog();
        // The confirm dialog shows the hotline number; confirming starts an ACTION_CALL to that
        // number.
        assertEquals("400-000-0000", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());

        // Request code 10023 with result -1 (PERMISSION_DENIED) makes the settings screen show a
        // toast asking for the call permission.
        s.onRequestPermissionsResult(10023, new String[]{android.Manifest.permission.CALL_PHONE}, new int[]{-1});
        waitForToast("请同意打电话权限");
    }

    @Test
    public void tabHotlineGetsThePermissionAnswer() {
        MainActivity main = login("13800000001");
        click(main, R.id.ll_mine);
        // The Mine tab has its own hotline, on the title bar's back-button id, so the test waits
        // for that view to exist.
        waitFor(() -> main.findViewById(R.id.common_title_btn_back) != null);
        // With CALL_PHONE denied, confirming the dialog requests the permission instead of
        // dialing.
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        click(main, R.id.common_title_btn_back);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // MainActivity's own request is replayed with result 0 (PERMISSION_GRANTED) under its
        // request code, so the tab's handler must dial after the grant.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals("tel:400-000-0000", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Logs in, then Mine → 分享好友. */
    private FriendShareActivity share() {
        // Takes the same login and Mine path as settings(), but through the share entry.
        MainActivity main = login("13800000001");
        click(main, R.id.ll_mine);
        waitFor(() -> main.findViewById(R.id.approve_share) != null);
        click(main, R.id.approve_share);
        return start(FriendShareActivity.class, nextStarted(FriendShareActivity.class));
    }

    @Test
    public void smsShareNeedsANumberThenOpensTheSmsApp() {
        FriendShareActivity f = share();
        // An empty number field shows a toast and starts no activity.
        click(f, R.id.btn_share_phonenum);
        waitForToast("请输入电话号码");
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) f.findViewById(R.id.et_share_phonenum)).setText("13800138000");
        click(f, R.id.btn_share_phonenum);
        // With a number, the screen opens the SMS app with ACTION_SENDTO to smsto:<number> and
        // puts the download text in sms_body.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        assertEquals("打开链接下载安装。安卓客户端：http://www.download.example/file/app/android/driver-1000.apk", sms.getStringExtra("sms_body"));
    }

    @Test
    public void wechatShareSendsTheLinkToTheTimeline() {
        FriendShareActivity f = share();
        click(f, R.id.btn_share_weixin);
        // Reads back from WXAPIFactory the request the screen sent through the WeChat SDK.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        // The request goes to the timeline scene as a text object ending in the download file
        // name, with a non-empty thumbnail.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("真好运司机分享", req.message.description);
        assertTrue(((WXTextObject) req.message.mediaObject).text.endsWith("driver-1000.apk"));
        assertTrue(req.message.thumbData.length > 0);
    }

    /** The phone's contacts (Robolectric has none): id, name and number; 李四 has no number. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a number. A null number gives has_phone_number
         * "0" and no phone row.
         */
        private static final String[][] PEOPLE = {{"1", "张三", "13900000001"}, {"2", "李四", null}, {"3", "王五", "13900000003"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Number lookups use a path starting with /data/phones; any other URI is treated as
            // the contact list.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"contact_id", "data1"} : new String[]{"_id", "display_name", "has_phone_number"});
            for (String[] p : PEOPLE) {
                if (!phones) {
                    // A contact-list row carries "1" or "0" for whether the person has a number.
                    c.addRow(new Object[]{p[0], p[1], p[2] == null ? "0" : "1"});
                } else if (p[2] != null && selection.equals("contact_id = " + p[0])) {
                    // A phone row is returned only when the selection is exactly "contact_id =
                    // <id>" for this person, so each lookup yields at most one number.
                    c.addRow(new Object[]{p[0], p[2]});
                }
            }
            return c;
        }

        /**
         * onCreate returns true so the provider counts as loaded; inserts, deletes and updates
         * change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsListForSmsShareWithSelectAll() {
        // Registers Contacts under the contacts authority for this test only, so the SMS share
        // screen reads these three people.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        FriendShareActivity f = share();
        click(f, R.id.btn_share_sms);
        SMSShareActivity s = start(SMSShareActivity.class, nextStarted(SMSShareActivity.class));
        ListView list = (ListView) s.findViewById(R.id.user_address_book_list_backup);
        // Only the two contacts that have numbers appear, in the order the screen lists them.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("王五 13900000003", row(list, 0));
        assertEquals("张三 13900000001", row(list, 1));

        // Select-all checks every row, and unselect-all clears them.
        click(s, R.id.user_address_book_all_select);
        assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());
        click(s, R.id.user_address_book_all_unselect);
        assertFalse(box(list, 0).isChecked() || box(list, 1).isChecked());
        // Tapping the second row, with position and id both 1, checks that row's box.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(box(list, 1).isChecked());
    }

    /** The same contacts, read slowly. */
    public static class SlowContacts extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Each query blocks the calling thread for 200 ms, so the load is still running
                // after setup() returns.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void contactsListLeftWhileItLoads() throws Exception {
        Robolectric.setupContentProvider(SlowContacts.class, "com.android.contacts");
        ActivityController<SMSShareActivity> s = Robolectric.buildActivity(SMSShareActivity.class).setup();
        // The activity's private handler receives the loaded rows as message 1.
        Handler loaded = ReflectionHelpers.getField(s.get(), "handler");
        // Polls for at most 100 × 50 ms = 5 s until the loading thread has queued message 1.
        for (int k = 0; k < 100 && !loaded.hasMessages(1); k++) {
            Thread.sleep(50); // the main looper stands still: the rows wait for the user to have left
        }
        assertTrue(loaded.hasMessages(1));
        // The activity is paused, stopped and destroyed while message 1 is still queued.
        s.pause().stop().destroy();
        // Idling now delivers message 1 after destroy; the test passes if handling it throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the name and number of the k-th child view with one space.
     */
    private static String row(ListView list, int k) {
        return ((TextView) list.getChildAt(k).findViewById(R.id.user_address_book_name_text)).getText() + " "
                + ((TextView) list.getChildAt(k).findViewById(R.id.user_address_book_phone_text)).getText();
    }

    /**
     * Returns the checkbox in the k-th child view, which shows whether that contact is selected.
     */
    private static CheckBox box(ListView list, int k) {
        return (CheckBox) list.getChildAt(k).findViewById(R.id.user_address_book_phone_checkbox);
    }
}
