/*
 * Exercises login, registration, password reset and change, logout and the main tab shell from end
 * to end. Each test types into fields and clicks views as a user would, then checks toasts,
 * started intents, finishing state and what the app stored. Server-side state, such as issued
 * codes and saved area codes, is read back from the shared BackendServer.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.rxsupport.LoginData;
import com.melnotix.mainmodule.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and the main shell against the backend stand-in. */
public class AccountTest extends AppTestBase {

    @Test
    public void loginRefusesEmptyPhoneAndWrongPasswordThenOpensMainTabs() {
        // With both fields empty, the first tap should only show the empty-phone toast.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login);
        waitForToast("请输入手机号码");

        type(login, R.id.login_mobile, "13800000001");
        type(login, R.id.login_password, "999999");
        click(login, R.id.login);
        waitForToast("手机号或密码错误");
        // A refused login starts no activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        loginAs(login, "13800000001", "123456");
        assertTrue(login.isFinishing());
        assertEquals("13800000001", Utility.getAccountInfo(app).getAccountName());
        // Ordering by id descending makes element 0 the most recently saved login record.
        assertEquals("13800000001", BaseApplication.getInstance().db.findAll(LoginData.class, "id desc").get(0).getName());
        // 记住密码 was left unchecked, so no password is kept with the account.
        assertEquals("", BaseApplication.getInstance().db.findAll(LoginData.class, "id desc").get(0).getPassword());
    }

    @Test
    public void pickingAFilteredSuggestionFillsThatAccount() {
        // Two saved accounts, of which only the first starts with 138, so typing 138 should narrow
        // the suggestions to that one.
        BaseApplication.getInstance().db.save(new LoginData("13800000001", "123456", true));
        BaseApplication.getInstance().db.save(new LoginData("13900000002", "", false));
        LoginActivity login = start(LoginActivity.class);
        AutoCompleteTextView mobile = (AutoCompleteTextView) login.findViewById(R.id.login_mobile);
        mobile.setText("138");
        // Filtering does not finish at once, so the test waits until the adapter holds one row.
        waitFor(() -> mobile.getAdapter().getCount() == 1);
        mobile.showDropDown();
        // The drop-down list is reached through the AutoCompleteTextView's private mPopup field.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(mobile, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("13800000001", mobile.getText().toString());
        // Choosing the suggestion also fills in the password stored with that account.
        assertEquals("123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void registerRefusesWrongCodeAndAcceptsTheConsoleCodeWithThePositionsAreaCode() {
        // A fixed position is supplied through the stub.location property. Its last field, 510107,
        // is the area code the registration screen is expected to pick up.
        System.setProperty("stub.location", "30.5728,104.0668,四川省,成都市,武侯区,人民南路,75,510107");
        BaseApplication.getInstance().requestLocation(true);
        waitFor(() -> Utility.getCurrentLocation(app) != null);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.registered);
        RegisterActivity reg = start(RegisterActivity.class, nextStarted(RegisterActivity.class));
        waitFor(() -> "510107".equals(ReflectionHelpers.getField(reg, "areaCode"))); // looked up in the background
        // Cleared once the area code has arrived, so later steps and tests do not keep this
        // position.
        System.clearProperty("stub.location");
        type(reg, R.id.register_mobile, "13900000009");
        click(reg, R.id.register_get_code);
        waitForToast("获取验证码成功！");
        // The code the server issued for this number and purpose is read directly from the server.
        String code = server.lastCaptcha("13900000009", "signup");
        assertNotNull(code);
        // After a successful code request, the button turns into a 120-second countdown.
        assertEquals("120秒后重试", ((TextView) reg.findViewById(R.id.register_get_code)).getText().toString());

        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.register_repeat, "abc123");
        // Picks a six-digit code that differs from the real one, so the first commit is sure to be
        // wrong.
        type(reg, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.register_commit);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());

        type(reg, R.id.register_code, code);
        click(reg, R.id.register_commit);
        waitForToast("注册成功！");
        assertTrue(reg.isFinishing());
        // The server stored the area code that came from the location lookup.
        assertEquals("510107", server.areaCodeOf("13900000009"));
        loginAs(start(LoginActivity.class), "13900000009", "abc123");
    }

    @Test
    public void agreementOpensFromRegister() {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.xieyi);
        AgreementActivity agreement = start(AgreementActivity.class, nextStarted(AgreementActivity.class));
        assertEquals("真好运委托运输协议", title(agreement));
        click(agreement, R.id.common_title_btn_back);
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void resetPasswordThenNewPasswordLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(ForgetPasswordActivity.class));
        type(forget, R.id.forget_mobile, "13800000002");
        click(forget, R.id.forget_get_code);
        waitForToast("获取验证码成功！");
        type(forget, R.id.forget_code, server.lastCaptcha("13800000002", "reset"));
        type(forget, R.id.forget_password, "654321");
        type(forget, R.id.forget_repeat, "654321");
        click(forget, R.id.forget_commit);
        waitForToast("重置密码成功！");
        assertTrue(forget.isFinishing());

        LoginActivity again = start(LoginActivity.class);
        type(again, R.id.login_mobile, "13800000002");
        // The old password must now be refused.
        type(again, R.id.login_password, "123456");
        click(again, R.id.login);
        waitForToast("手机号或密码错误");
        loginAs(again, "13800000002", "654321");
    }

    @Test
    public void leavingForgetPasswordStopsItsCountdown() {
        // Built through a controller rather than start so the test can drive pause, stop and
        // destroy itself.
        ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ForgetPasswordActivity forget = screen.get();
        type(forget, R.id.forget_mobile, "13800000001");
        click(forget, R.id.forget_get_code);
        waitForToast("获取验证码成功！");
        click(forget, R.id.common_title_btn_back);
        assertTrue(forget.isFinishing());
        // Fifteen seconds of simulated time pass after leaving the screen. The latest toast must
        // still be the success toast, meaning no new toast appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("获取验证码成功！", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
        // After destroy, no receiver is left registered for the SMS-receive action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.inthub.wuliubaodriver.sms_receive")).isEmpty());
    }

    @Test
    public void mainTabsSwapAndOneBackPressOnlyWarns() {
        // loginAs returns the intent that opened MainActivity, and the screen is started with it.
        MainActivity main = start(MainActivity.class, loginAs(start(LoginActivity.class), "13800000005", "123456"));
        assertEquals("HomeActivity", shownTab(main));
        click(main, R.id.ll_order);
        assertEquals("GrabOrderActivity", shownTab(main));
        click(main, R.id.ll_mine);
        assertEquals("MineActivity", shownTab(main));
        click(main, R.id.ll_home);
        assertEquals("HomeActivity", shownTab(main));

        // The first back press only shows a hint toast. A second press right after it finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出程序");
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordSendsToLoginAndNewPasswordWorks() {
        loginAs(start(LoginActivity.class), "13800000006", "123456");
        PersonInfoActivity info = start(PersonInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.personal_infomation_content_layout).getVisibility() == View.VISIBLE);
        click(info, R.id.lin_update_password);
        // The edit screen is opened for a result. Its intent is taken from the info screen, and
        // the app's started-activity queue is cleared so nextStarted later sees only the login
        // intent.
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        EditPasswordActivity edit = start(EditPasswordActivity.class, open);
        // With a wrong old password and empty new fields, the commit should be refused with the
        // wrong-old-password toast.
        type(edit, R.id.edit_password_old, "111111");
        click(edit, R.id.edit_password_commit);
        waitForToast("原密码输入错误");
        type(edit, R.id.edit_password_old, "123456");
        type(edit, R.id.edit_password_new, "654321");
        type(edit, R.id.edit_password_again, "654321");
        click(edit, R.id.edit_password_commit);
        waitForToast("修改密码成功！");
        Intent next = nextStarted(LoginActivity.class);
        // Login is opened with FLAG_ACTIVITY_CLEAR_TOP set, and the stored account is cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());
        assertNull(Utility.getAccountInfo(app));
        // Passing the edit screen's result code back to the info screen makes the info screen
        // finish as well.
        shadowOf(info).receiveResult(open, shadowOf(edit).getResultCode(), null);
        assertTrue(info.isFinishing());
        loginAs(start(LoginActivity.class, next), "13800000006", "654321");
    }

    @Test
    public void logOutClosesScreensAndOpensLogin() {
        MainActivity main = start(MainActivity.class, loginAs(start(LoginActivity.class), "13800000003", "123456"));
        SetingActivity settings = start(SetingActivity.class);
        // Clears earlier launches, so nextStarted checks the intent that comes from the logout
        // click.
        shadowOf(app).clearNextStartedActivities();
        click(settings, R.id.drop_out);
        nextStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void lostNetworkShowsDialogWhoseButtonOpensWirelessSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is reported as the active network, so the login tap should
        // raise the network dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_mobile, "13800000001");
        type(login, R.id.login_password, "123456");
        // Reset first, so that getLatestDialog can only return a dialog raised by this click.
        ShadowAlertDialog.reset();
        click(login, R.id.login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("网络连接异常，请检查网络！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The first call took the settings intent, so null here means the button started only that
        // one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Logs in through the given login screen as a user would; MainActivity must open. */
    private Intent loginAs(LoginActivity login, String phone, String password) {
        type(login, R.id.login_mobile, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return nextStarted(MainActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.common_title_text)).getText().toString();
    }

    private static String shownTab(MainActivity main) {
        // The tab fragment may not be attached yet, so this waits until the content frame holds a
        // fragment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) != null;
            }
        });
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // A tab is identified by the simple class name of the fragment in the content frame.
        return f.getClass().getSimpleName();
    }
}
