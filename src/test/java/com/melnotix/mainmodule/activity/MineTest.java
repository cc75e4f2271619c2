/*
 * Walks the 我的 tab and its follow-up screens through real clicks: personal info with avatar
 * upload, personal and company certification, field editors, and the vehicle list with add,
 * recertify and delete. Child screens are not launched by Robolectric; child() takes the intent
 * the caller started for a result, starts that screen and remembers the intent, and returnTo()
 * later feeds the child's result back to the caller under that intent. Image picking goes through
 * pickPicture(), which selects the first grid cell of the picker opened by the caller. Server
 * effects are checked through the account info, a profile request or an HTTP status.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.VehicleParserBean;
import com.melnotix.mainmodule.utils.ElementNetUtil;
import com.melnotix.mainmodule.utils.Utility;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab, personal info, certification and vehicles. The tests run in name order against
 * one seed; each writes to its own seed account (the mine tab and certification tests read
 * 13800000002 before the personal driver test certifies it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MineTest extends AppTestBase {
    /**
     * Intent each child screen was started with, keyed by the child; returnTo and
     * leaveWhileUploading look it up to deliver results. A fresh map exists for each test
     * instance.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** A small PNG in the folder that the image picker stand-in lists. */
    @Before
    public void picturesFolder() throws Exception {
        // Runs before every test, so each test gets a new temporary folder with one 64×48 PNG
        // filled with the colour that isTestPicture recognises.
        File dir = Files.createTempDirectory("pictures").toFile();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The system property is overwritten by each test's folder path.
        System.setProperty("stub.pictures.dir", dir.getPath());
    }

    @Test
    public void mineTabShowsVisitorBadgeAndGatesBankCard() {
        MainActivity main = login("13800000002");
        click(main, R.id.ll_mine);
        waitFor(() -> main.findViewById(R.id.approve) != null);
        // An uncertified account is named 游客 plus the last four digits of its phone: 13800000002
        // gives 游客0002.
        assertEquals("游客0002", text(main, R.id.tv_name));
        assertEquals("13800000002", text(main, R.id.tv_number));
        assertEquals("去认证", text(main, R.id.approve));
        // Bank card is gated on identity certification; confirming the dialog starts the
        // certification screen.
        click(main, R.id.approve_bank);
        assertEquals("您还未通过身份认证，请您先进行身份认证哦", dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        child(main, CertificationActivity.class);

        // This entry only shows a toast, synchronously, so no wait is needed.
        click(main, R.id.mine_bill);
        assertEquals("功能正在赶来的路上，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabWithoutAccountOpensLogin() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_mine);
        waitFor(() -> main.findViewById(R.id.approve_bank) != null);
        // Drops intents started while the tab was built, so nextStarted checks only what the click
        // launched.
        shadowOf(app).clearNextStartedActivities();
        click(main, R.id.approve_bank);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void personInfoChangesAvatar() throws Exception {
        MainActivity main = login("13800000001");
        click(main, R.id.ll_mine);
        waitFor(() -> main.findViewById(R.id.photo_layout) != null);
        click(main, R.id.photo_layout);
        PersonInfoActivity info = child(main, PersonInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.personal_infomation_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("13800000001", text(info, R.id.tv_phone));
        assertEquals("张师傅", text(info, R.id.tv_nickname));
        // Avatar path before the change, used to detect when the account info holds the new one.
        String before = Utility.getAccountInfo(app).getAvatar();

        click(info, R.id.lin_photo);
        pickPicture(info);
        waitForToast("修改头像成功！");
        waitFor(() -> !before.equals(Utility.getAccountInfo(app).getAvatar()));
        // The new avatar path must be served by the backend with status 200.
        assertEquals(200, httpStatus("file/" + Utility.getAccountInfo(app).getAvatar()));
        waitFor(() -> isTestPicture(((ImageView) info.findViewById(R.id.iv_head_img)).getDrawable()));

        // Going back returns to the main screen, which then shows the new picture as its own
        // avatar.
        info.onBackPressed();
        returnTo(main, info);
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_icon2);
        waitFor(() -> isTestPicture(avatar.getDrawable()));
    }

    @Test
    public void certificationOpensChosenForm() {
        login("13800000002");
        CertificationActivity cert = start(CertificationActivity.class);
        click(cert, R.id.company);
        CompanyActivity company = child(cert, CompanyActivity.class);
        company.onBackPressed();
        returnTo(cert, company);
        // Returning from the company form leaves the chooser open, unlike the personal path later,
        // which closes it.
        assertFalse(cert.isFinishing());

        click(cert, R.id.personal);
        child(cert, PersonalDriverActivity.class);
    }

    @Test
    public void personalDriverCertificationPutsAccountUnderReview() {
        MainActivity main = login("13800000002");
        click(main, R.id.ll_mine);
        waitFor(() -> main.findViewById(R.id.approve_ID) != null);
        click(main, R.id.approve_ID);
        CertificationActivity cert = child(main, CertificationActivity.class);
        click(cert, R.id.personal);
        PersonalDriverActivity form = child(cert, PersonalDriverActivity.class);

        // The name alone is not enough: commit first checks the ID number.
        edit(form, R.id.approve_company, "张三");
        click(form, R.id.btn_commit);
        assertEquals("身份证号码不规范", ShadowToast.getTextOfLatestToast());
        click(form, R.id.linear_ID);
        EditActivity id = child(form, EditActivity.class);
        // The two numbers differ only in their last character; by the national ID check scheme the
        // first 17 digits weighted give 167, 167 mod 11 = 2, whose check character is X, so ending
        // in 1 is refused and the editor stays open.
        type(id, "110105194912310021");
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
        assertFalse(id.isFinishing());
        type(id, "11010519491231002X");
        returnTo(form, id);
        edit(form, R.id.linear_jiashi, "C1320100123");
        click(form, R.id.btn_commit);
        assertEquals("请添加驾驶证", ShadowToast.getTextOfLatestToast());

        // Without the cookie the upload is rejected and the form still lacks a licence picture.
        ElementNetUtil.clearCookie(app); // the session is lost, so the upload is refused
        click(form, R.id.take_license);
        pickPicture(form);
        waitForToast("上传图片失败");
        click(form, R.id.btn_commit);
        assertEquals("请添加驾驶证", ShadowToast.getTextOfLatestToast());
        // The login call below restarts the session; clearing first leaves no stale intents before
        // the form is used again.
        shadowOf(app).clearNextStartedActivities();
        login("13800000002");

        click(form, R.id.take_license);
        pickPicture(form);
        waitForToast("上传图片成功！");
        // With a licence picture uploaded the commit succeeds, and the form then finishes.
        click(form, R.id.btn_commit);
        waitForToast("司机认证信息提交成功！");
        waitFor(form::isFinishing);
        returnTo(cert, form);
        assertTrue(cert.isFinishing());
        returnTo(main, cert);
        // Delivering the form's result closes the chooser, and the tab shows the account as under
        // review with audit state 0.
        assertEquals("认证中", text(main, R.id.approve));
        assertEquals(0, Utility.getAccountInfo(app).getAuditState());
        assertEquals("C1320100123", JsonParser.parseString(profile(main)).getAsJsonObject().get("drivingLicenseNum").getAsString());

        // A second, fresh form checks that leaving during an upload does not crash.
        leaveWhileUploading(Robolectric.buildActivity(PersonalDriverActivity.class).setup());
    }

    @Test
    public void companyCertificationIsSubmitted() {
        login("13800000006");
        CompanyActivity form = start(CompanyActivity.class);
        // Empty form: the company name is checked first.
        click(form, R.id.btn_commit);
        assertEquals("请输入企业的名称", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.approve_company, "顺达运输");
        click(form, R.id.linear_code);
        CodeEditActivity code = child(form, CodeEditActivity.class);
        // The credit code editor saves on a valid code and returns it to the form.
        type(code, "913201000000000005");
        returnTo(form, code);
        edit(form, R.id.linear_contact, "钱经理");
        edit(form, R.id.linear_contact_phone, "13912345678");
        edit(form, R.id.linear_ID, "320102199001011232");
        click(form, R.id.btn_commit);
        assertEquals("请添加营业执照", ShadowToast.getTextOfLatestToast());

        click(form, R.id.take_license);
        pickPicture(form);
        waitForToast("上传图片成功！");
        click(form, R.id.btn_commit);
        waitForToast("车队认证信息提交成功！");
        waitFor(form::isFinishing);
        // The company form reports RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(0, Utility.getAccountInfo(app).getAuditState());

        leaveWhileUploading(Robolectric.buildActivity(CompanyActivity.class).setup());
    }

    @Test
    public void editFieldChecksAndReturnsValue() {
        // Type 15 opens the plate editor; saving with an empty field is refused.
        EditActivity plate = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("type", 15));
        assertEquals("车牌号", text(plate, R.id.common_title_text));
        click(plate, R.id.common_title_tv_right);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        EditText field = (EditText) plate.findViewById(R.id.ed_value);
        long t = SystemClock.uptimeMillis();
        // A touch on the field brings up the plate keyboard, so its keys are visible for findText.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (String key : new String[]{"京", "A", "1", "2", "3", "4"}) {
            key(plate, key).performClick();
        }
        // 京A1234 has six characters and is refused; adding 5 gives 京A12345, which is returned as
        // "value".
        click(plate, R.id.common_title_tv_right);
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        key(plate, "5").performClick();
        click(plate, R.id.common_title_tv_right);
        assertEquals("京A12345", shadowOf(plate).getResultIntent().getStringExtra("value"));

        EditActivity model = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("type", 11));
        ListView list = (ListView) model.findViewById(R.id.list);
        // In the model list, row 2 returns the label 箱式 and the code van.
        list.performItemClick(null, 2, 2);
        assertEquals("箱式", shadowOf(model).getResultIntent().getStringExtra("value"));
        assertEquals("van", shadowOf(model).getResultIntent().getStringExtra("car_type"));

        CodeEditActivity code = start(CodeEditActivity.class);
        type(code, "913201000000000006");
        assertEquals("请输入正确的社会信用代码", ShadowToast.getTextOfLatestToast());
        // A wrong code shows a toast and leaves the editor open (compare the accepted …005).
        assertFalse(code.isFinishing());
    }

    @Test
    public void myVehiclesListsRowsAndOffersRecertification() {
        login("13800000001");
        MyCarListActivity cars = start(MyCarListActivity.class);
        ListView list = ((PullToRefreshListView) cars.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Account 13800000001 has two vehicles; row 1 is the second.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("苏A67890", text(row, R.id.item_tv_chepai));
        assertEquals("箱式车", text(row, R.id.item_tv_chexing));
        assertEquals("6.8米", text(row, R.id.item_tv_chechang));
        assertEquals("8.0吨", text(row, R.id.item_tv_weight));
        // A rejected vehicle shows the audit reason; confirming opens the certification form
        // prefilled with that vehicle.
        row.findViewById(R.id.approve_fail).performClick();
        assertEquals("行驶证照片不清晰,你需要重新认证", dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        CarCertificationActivity again = child(cars, CarCertificationActivity.class);
        assertEquals("苏A67890", text(again, R.id.company_name));
        assertEquals("箱式车", text(again, R.id.approve_model));
        // Resubmitting the prefilled form needs no further input.
        click(again, R.id.btn_commit);
        waitForToast("车辆信息提交成功！");

        // The add button opens an empty certification form.
        cars.findViewById(R.id.add_car).performClick();
        child(cars, CarCertificationActivity.class);
    }

    @Test
    public void addedVehicleShowsUnderReview() {
        login("13800000003");
        MyCarListActivity cars = start(MyCarListActivity.class);
        click(cars, R.id.add_car);
        CarCertificationActivity form = child(cars, CarCertificationActivity.class);
        click(form, R.id.btn_commit);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        edit(form, R.id.approve_company, "京A12345");
        click(form, R.id.linear_Model);
        EditActivity model = child(form, EditActivity.class);
        ((ListView) model.findViewById(R.id.list)).performItemClick(null, 2, 2);
        returnTo(form, model);
        click(form, R.id.linear_length);
        EditActivity length = child(form, EditActivity.class);
        ((ListView) length.findViewById(R.id.list)).performItemClick(null, 8, 8);
        returnTo(form, length);
        // Model row 2 and length row 8 are chosen; the list later shows them as 箱式车 and 9.6米.
        edit(form, R.id.linear_weight, "15");
        click(form, R.id.take_license);
        pickPicture(form);
        waitForToast("上传图片成功！");
        click(form, R.id.btn_commit);
        waitForToast("车辆信息提交成功！");
        waitFor(form::isFinishing);
        returnTo(cars, form);

        ListView list = ((PullToRefreshListView) cars.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // After the form's result the list reloads until it holds two rows, the added vehicle
        // second.
        waitFor(() -> list.getAdapter().getCount() == 2);
        VehicleParserBean added = (VehicleParserBean) list.getAdapter().getItem(1);
        assertEquals("京A12345", added.getPlateNumber());
        // A newly added vehicle is under review, audit state 0.
        assertEquals(0, added.getAuditState());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("箱式车", text(row, R.id.item_tv_chexing));
        assertEquals("9.6米", text(row, R.id.item_tv_chechang));

        leaveWhileUploading(Robolectric.buildActivity(CarCertificationActivity.class).setup());
    }

    @Test
    public void deletingVehicleRemovesItOnServer() {
        login("13800000005");
        // A controller is kept so the list screen can be paused and resumed later.
        ActivityController<MyCarListActivity> list = Robolectric.buildActivity(MyCarListActivity.class).setup();
        list.get().findViewById(R.id.common_title_btn_right_iv).performClick();
        MyCarListDeleteActivity del = child(list.get(), MyCarListDeleteActivity.class);
        ListView rows = ((PullToRefreshListView) del.findViewById(R.id.pull_refresh_list_delete)).getRefreshableView();
        assertEquals(1, rows.getAdapter().getCount());
        // Account 13800000005 has exactly one vehicle; its delete icon asks for confirmation.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_delete).performClick();
        assertEquals("确定要删除当前车辆吗", dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming drops the row from the adapter at once; the account's vehicle list becomes
        // empty or null after the server answers.
        assertEquals(0, rows.getAdapter().getCount());
        waitFor(() -> Utility.getAccountInfo(app).getVehicleList() == null || Utility.getAccountInfo(app).getVehicleList().isEmpty());

        del.onBackPressed();
        // Pause and resume make the list reload, showing the deletion without a manual refresh.
        list.pause().resume();
        ListView listRows = ((PullToRefreshListView) list.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(0, listRows.getAdapter().getCount());
    }

    // ---- helpers ----

    /** Picks the licence picture and leaves the screen before the upload answers; the answer must not throw on the main thread (a crash). */
    private void leaveWhileUploading(ActivityController<? extends Activity> form) {
        // Delivers the picked picture to the form, which starts the upload, then destroys the form
        // before the answer comes.
        click(form.get(), R.id.take_license);
        MultiImageSelectorActivity picker = child(form.get(), MultiImageSelectorActivity.class);
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        shadowOf(form.get()).receiveResult(requests.get(picker), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.pause().stop().destroy();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // For the wait below any uncaught exception on this thread becomes a test failure instead
        // of passing unnoticed.
        main.setUncaughtExceptionHandler((t, e) -> {
            throw new AssertionError(e);
        });
        try {
            waitForToast("上传图片成功！");
        } finally {
            // The previous handler is restored even if the wait fails.
            main.setUncaughtExceptionHandler(handler);
        }
    }

    /** The signed-in driver's profile as the backend answers it. */
    private static String profile(BaseActivity a) {
        // Builds a GET for the driver's profile with the screen as context.
        RequestBean request = new RequestBean();
        request.setContext(a);
        request.setRequestUrl("profile/new");
        request.setHttpType(1);
        // One-element array so the callback lambda can hand the body back.
        String[] json = new String[1];
        a.serverDataManager.getDataFromServerHttpGet(request, (code, object, body) -> json[0] = body, true);
        waitFor(() -> json[0] != null);
        return json[0];
    }

    /** The screen that the caller last started (for a result), now opened. */
    private <T extends Activity> T child(Activity caller, Class<T> cls) {
        // Drains every started-for-result intent and keeps the last one for the wanted class, so
        // earlier starts of other screens are skipped.
        ShadowActivity.IntentForResult r, hit = null;
        while ((r = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent().getClassName().equals(cls.getName())) {
                hit = r;
            }
        }
        assertNotNull("not started: " + cls.getSimpleName(), hit);
        // The started child is recorded with its intent for returnTo.
        T a = start(cls, hit.intent);
        requests.put(a, hit.intent);
        return a;
    }

    /** Hands the finished child's result back to the caller. */
    private void returnTo(Activity caller, Activity child) {
        // The child must have finished, or there is no result to deliver.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idles the main looper so work the caller posts while handling the result runs before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row that opens EditActivity, types the value and saves it. */
    private void edit(Activity form, int row, String value) {
        // The row's editor is started, filled, saved and returned to the form in one step.
        click(form, row);
        EditActivity edit = child(form, EditActivity.class);
        type(edit, value);
        returnTo(form, edit);
    }

    /** Types into the editor's field and taps 保存. */
    private static void type(Activity editor, String value) {
        ((EditText) editor.findViewById(R.id.ed_value)).setText(value);
        // Tapping the title's right text saves; invalid input stays on screen with a toast.
        click(editor, R.id.common_title_tv_right);
    }

    /** Picks the test picture in the image picker that the caller opened. */
    private void pickPicture(Activity caller) {
        // Selects the first image in the picker's grid and returns it to the caller.
        MultiImageSelectorActivity picker = child(caller, MultiImageSelectorActivity.class);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 0, 0);
        returnTo(caller, picker);
    }

    /**
     * Depth-first search that returns the first view of the given class, checking a view before
     * its children.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                V found = find(((ViewGroup) v).getChildAt(k), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown key of the plate keyboard. */
    private static View key(Activity a, String label) {
        View found = findText(a.getWindow().getDecorView(), label);
        assertNotNull("no key " + label, found);
        return found;
    }

    /**
     * Skips hidden subtrees so only visible keys match.
     */
    private static View findText(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // EditText is excluded so the typed field, whose text can equal a label, is never matched
        // as a key.
        if (v instanceof TextView && !(v instanceof EditText) && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = findText(((ViewGroup) v).getChildAt(k), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Message text of the dialog shown last.
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // Idles the main looper so the button's follow-up, such as starting a screen, has
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the blue test picture (the new avatar), not the seed's or the placeholder. */
    private static boolean isTestPicture(Drawable d) {
        // Only a bitmap drawable can be sampled; placeholders of other types fail.
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Samples the centre pixel, (32, 24) for the 64×48 test picture.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Each channel must be within 23 of 0x33, 0x66 and 0xCC (51, 102, 204); for example a
        // pixel (60, 100, 200) passes, allowing for compression changes.
        return Math.abs(Color.red(c) - 0x33) < 24 && Math.abs(Color.green(c) - 0x66) < 24 && Math.abs(Color.blue(c) - 0xCC) < 24;
    }

    private static int httpStatus(String path) throws Exception {
        // Asks the local test backend for the path and returns only the status code.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
