/*
 * Exercises the bank card, wallet and bill screens for fixed test accounts, whose server data give
 * known cards, bills and totals. Tests open screens directly or from the intent a click produced,
 * type into fields, then check masked text, toasts and started intents. The bill screens get a
 * smaller pageSize by reflection before setup(). The first request then returns a full page, and
 * scrolling to the end asks for a second, empty page, whose arrival turns pageFlag false. The
 * filter popup and its date pickers are driven through MyBillActivity's popupWindow and the latest
 * dialog.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.response.PayAccountParserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank card, wallet and bills. */
public class WalletTest extends AppTestBase {

    /** The bound card, masked; "+" is refused while one is bound; a row opens the card. */
    @Test
    public void myBankCardShowsMaskedCardAndRefusesSecond() {
        login("13800000001");
        MyBankCardActivity a = start(MyBankCardActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list_card);
        // The card list loads asynchronously; this account has exactly one card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Builds the first row straight from the adapter, so it can be read without the list
        // laying it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("中国工商银行南京江宁支行", text(row, R.id.binding_card_tv_bankname));
        // The number keeps its first six and last three digits, and the digits between become
        // asterisks.
        assertEquals("622202**********567", text(row, R.id.binding_card_tv_banknum));
        assertEquals("借记卡", text(row, R.id.binding_card_tv_cardType));

        // While a card is bound, the + icon shows a toast and starts nothing.
        click(a, R.id.common_title_btn_right_iv);
        assertEquals("你已绑定了一张银行卡，暂时无法添加", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Tapping the row opens the card details with the account bean in the data extra, here
        // with id 1.
        list.performItemClick(row, 0, 0);
        Intent next = nextStarted(BindingCardActivity.class);
        assertEquals("1", ((PayAccountParserBean) next.getSerializableExtra("data")).getPayAccountId());
    }

    /** The card's details, then rebinding it through the edit screen. */
    @Test
    public void bindingCardShowsCardAndRebinds() {
        login("13800000005");
        // This account's card has id 2; cardIntent reaches its details through the list.
        BindingCardActivity card = start(BindingCardActivity.class, cardIntent());
        assertEquals("赵师傅", text(card, R.id.binding_card_tv_realname));
        assertEquals("621700**********567", text(card, R.id.binding_card_tv_banknum));
        assertEquals("中国建设银行南京新街口支行", text(card, R.id.binding_card_tv_bankname));
        assertEquals("身份证", text(card, R.id.binding_card_tv_certificateType));
        // The 18-character ID number shows its first fourteen characters and masks the last four.
        assertEquals("32010419880606****", text(card, R.id.binding_card_tv_certificateNum));
        assertEquals("13800000005", text(card, R.id.binding_card_tv_phone));

        // On a bound card the button opens the edit screen with the card id in the id extra.
        click(card, R.id.btn_binding);
        Intent edit = nextStarted(BindingCardEditActivity.class);
        assertEquals("2", edit.getStringExtra("id"));
        BindingCardEditActivity e = start(BindingCardEditActivity.class, edit);
        fillCard(e, "赵师傅", "6222020200112233445", "320104198806065674", "13800000005");
        click(e, R.id.btn_binding);
        waitForToast("添加银行卡成功");
        // A successful save closes the edit screen.
        assertTrue(e.isFinishing());

        // Handing RESULT_OK back to the details screen makes it reload the card.
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "重新绑定".equals(text(card, R.id.btn_binding)));
        // The new number, 6222020200112233445, has 19 digits and shows as 622202, ten asterisks,
        // then 445; the type is now credit.
        assertEquals("622202**********445", text(card, R.id.binding_card_tv_banknum));
        assertEquals("信用卡", text(card, R.id.binding_card_tv_cardType));
    }

    /** An account without a card binds one; the bank is filled from the number; the card then shows in the card list. */
    @Test
    public void bindCardAddsCard() {
        // This account has no card, so the + icon goes to the edit screen.
        login("13800000003");
        MyBankCardActivity list = start(MyBankCardActivity.class);
        click(list, R.id.common_title_btn_right_iv);
        Intent add = nextStarted(BindingCardEditActivity.class);
        BindingCardEditActivity e = start(BindingCardEditActivity.class, add);
        ((EditText) e.findViewById(R.id.card_bank_no)).setText("6222020200112233445");
        // Typing the number alone fills in the bank name.
        assertEquals("工商银行", text(e, R.id.card_bank_name));
        fillCard(e, "张三", "6222020200112233445", "11010519491231002X", "13800138000");
        click(e, R.id.btn_binding);
        waitForToast("添加银行卡成功");

        // RESULT_OK back to the list makes it fetch the cards again, and the list now has one.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        ListView lv = (ListView) list.findViewById(R.id.list_card);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("622202**********445", text(lv.getAdapter().getView(0, null, lv), R.id.binding_card_tv_banknum));
    }

    /** The binding checks, each refused before anything is sent; without "data" the card details' button does nothing. */
    @Test
    public void bindCardRefusesBadFields() {
        login("13800000003");
        BindingCardEditActivity e = start(BindingCardEditActivity.class);
        // With every field empty, the form is refused before any single field is checked.
        click(e, R.id.btn_binding);
        assertEquals("请将页面信息填写完整", ShadowToast.getTextOfLatestToast());
        // Each case gives a number, ID, phone and bank name, then the toast expected. The cases
        // are a 15-digit number, a 10-digit phone, an ID that differs from the accepted one only
        // in its last character, and a number and bank name the screen does not recognise.
        String[][] cases = {
                {"622202020011223", "11010519491231002X", "13800138000", "工商银行", "银行卡号格式不正确"},
                {"6222020200112233445", "11010519491231002X", "1380013800", "工商银行", "手机号码不正确"},
                {"6222020200112233445", "110105194912310021", "13800138000", "工商银行", "身份证号码不规范"},
                {"1234560200112233445", "11010519491231002X", "13800138000", "某某银行", "请输入正确的开户银行"}};
        // fillCard retypes the number, which refills the bank name, so the test sets the case's
        // bank name after it.
        for (String[] c : cases) {
            fillCard(e, "张三", c[0], c[1], c[2]);
            ((EditText) e.findViewById(R.id.card_bank_name)).setText(c[3]);
            click(e, R.id.btn_binding);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }

        // Opened without the data extra, the details screen's button starts nothing.
        BindingCardActivity card = start(BindingCardActivity.class);
        click(card, R.id.btn_binding);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** The wallet total, and its entries through the audit gate. */
    @Test
    public void walletShowsTotalAndOpensEntries() {
        login("13800000001");
        MyPurseActivity p = start(MyPurseActivity.class);
        // paid 9100 + this month unpaid 13550.5 + older unpaid 12900
        waitFor(() -> "35550.50".equals(text(p, R.id.bill_all)));
        // Each entry opens its own screen for a certified account.
        click(p, R.id.mine_bank);
        nextStarted(MyBankCardActivity.class);
        click(p, R.id.my_bill);
        nextStarted(MyBillActivity.class);
        // The insurance entry only shows a coming-soon toast.
        click(p, R.id.mine_baoxian);
        assertEquals("功能正在路上，尽请期待", ShadowToast.getTextOfLatestToast());

        // This account has not passed identity certification, so the bill entry is gated behind a
        // dialog.
        login("13800000002");
        MyPurseActivity uncertified = start(MyPurseActivity.class);
        click(uncertified, R.id.my_bill);
        android.app.AlertDialog gate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还未通过身份认证，请您先进行身份认证哦", text(gate.getWindow().getDecorView(), android.R.id.message));
        gate.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the gate opens the certification screen asynchronously, so the test waits for
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(CertificationActivity.class);
    }

    /** All bills, then the filter from the 1st of this month to now. */
    @Test
    public void myBillListsAndFiltersByDate() {
        login("13800000001");
        // Built but not yet created, so pageSize can change before onCreate sends the first
        // request.
        ActivityController<MyBillActivity> screen = Robolectric.buildActivity(MyBillActivity.class);
        ReflectionHelpers.setField(screen.get(), "pageSize", 7); // the 7 bills fill the first page exactly
        MyBillActivity b = screen.setup().get();
        waitFor(() -> billCount(b) == 7 && "35550.50".equals(text(b, R.id.bill_all)));
        // the next page is empty: the loaded rows stay
        scrollToEnd(((PullToRefreshListView) b.findViewById(R.id.pull_refresh_list)).getRefreshableView());
        // pageFlag turns false once the empty second page has come back.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(b, "pageFlag"));
        // The list stays shown instead of switching to an empty view.
        assertEquals(View.VISIBLE, b.findViewById(R.id.pull_refresh_list).getVisibility());
        assertEquals(7, billCount(b));
        // Unpaid 26450.50 = 13550.50 this month + 12900 older; paid is 9100.00.
        assertEquals("26450.50", text(b, R.id.bill_weidaozhang));
        assertEquals("9100.00", text(b, R.id.bill_yidaozhang));
        View row = billRow(b, 0);
        // The first row shows its price with a ¥ sign and two decimals, and a waybill number
        // starting with W.
        assertEquals("¥5800.00", text(row, R.id.item_price));
        assertTrue(text(row, R.id.item_num).startsWith("运单号：W"));

        openFilter(b);
        // The range runs from midnight on the 1st of this month to now.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        pick(b, R.id.add_time_start_lay, first);
        pick(b, R.id.add_time_end_lay, Calendar.getInstance());
        filterButton(b, R.id.btn_confirm).performClick();
        // Applying the filter fetches again: three bills this month, with 13550.50 unpaid and
        // 4000.00 paid.
        waitFor(() -> billCount(b) == 3 && "13550.50".equals(text(b, R.id.bill_weidaozhang)));
        assertEquals("4000.00", text(b, R.id.bill_yidaozhang));

        // Tapping the paid total opens its detail with type yidaozhang and the start time in epoch
        // milliseconds, which have 13 digits for present-day times.
        click(b, R.id.bill_yidaozhang_lay);
        Intent detail = nextStarted(BillDetailActivity.class);
        assertEquals("yidaozhang", detail.getStringExtra("type"));
        assertEquals(13, detail.getStringExtra("startTime").length());
    }

    /** The bill filter's date checks on 确定 and on each pick. */
    @Test
    public void billFilterRefusesBadDates() {
        login("13800000001");
        MyBillActivity b = start(MyBillActivity.class);
        openFilter(b);
        // 确定 with no start picked is refused first.
        filterButton(b, R.id.btn_confirm).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A start in January of next year is refused as soon as it is picked.
        pick(b, R.id.add_time_start_lay, date(year + 1, 1));
        assertEquals("开始时间不能大于当前日期", ShadowToast.getTextOfLatestToast());
        // June of last year is accepted, and 确定 then asks for the end.
        pick(b, R.id.add_time_start_lay, date(year - 1, 6));
        filterButton(b, R.id.btn_confirm).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // An end one month before the start is refused.
        pick(b, R.id.add_time_end_lay, date(year - 1, 5));
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // An end in next year is refused too.
        pick(b, R.id.add_time_end_lay, date(year + 1, 1));
        assertEquals("结束时间不能大于当前日期", ShadowToast.getTextOfLatestToast());
        // After the refused picks, the end field still shows its prompt text.
        assertEquals("请选择结束时间", text(b.popupWindow.getContentView(), R.id.add_time_end_tv));
    }

    /** Unpaid bills with their total; a row opens the order; no bills → the empty view. */
    @Test
    public void billDetailListsByType() {
        login("13800000001");
        // The weidaozhang_history type with an empty start and end lists all unpaid bills.
        ActivityController<BillDetailActivity> screen = Robolectric.buildActivity(BillDetailActivity.class, new Intent(app, BillDetailActivity.class)
                .putExtra("type", "weidaozhang_history").putExtra("startTime", "").putExtra("endTime", ""));
        ReflectionHelpers.setField(screen.get(), "pageSize", 4); // the 4 bills fill the first page exactly
        BillDetailActivity d = screen.setup().get();
        assertEquals("未到账", text(d, R.id.common_title_text));
        ListView lv = ((PullToRefreshListView) d.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Counts only bill rows, leaving out the header and footer views the pull-to-refresh list
        // adds.
        waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 4);
        // The four unpaid bills total 13550.50 + 12900 = 26450.50.
        assertEquals("26450.50", text(d, R.id.total_price));
        // Adapter positions include the headers, so the first bill is at getHeaderViewsCount(); it
        // opens order 9011.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        assertEquals("9011", nextStarted(OrderDetailActivity.class).getStringExtra("id"));
        // the next page is empty: the loaded bills stay
        scrollToEnd(lv);
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(d, "pageFlag"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.pull_refresh_list).getVisibility());

        // date() takes a 1-based month, so MONTH + 1 gives midnight on the 1st of this month.
        Calendar first = date(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
        BillDetailActivity month = start(BillDetailActivity.class, new Intent(app, BillDetailActivity.class).putExtra("type", "weidaozhang")
                .putExtra("startTime", "" + first.getTimeInMillis()).putExtra("endTime", "" + System.currentTimeMillis()));
        // The weidaozhang type with this month's range gets its own title and totals only this
        // month's 13550.50.
        assertEquals("本月未到账", text(month, R.id.common_title_text));
        waitFor(() -> "13550.50".equals(text(month, R.id.total_price)));

        // This account has no bills.
        login("13800000003");
        BillDetailActivity empty = start(BillDetailActivity.class, new Intent(app, BillDetailActivity.class)
                .putExtra("type", "yidaozhang").putExtra("startTime", "").putExtra("endTime", ""));
        // With no bills, the empty view shows and the total reads 0.00.
        waitFor(() -> empty.findViewById(R.id.relat_empty).getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(empty, R.id.total_price));
    }

    // ---- helpers ----

    private Intent cardIntent() {
        // Reaches the card details the way a user does: the list, then its only row.
        MyBankCardActivity a = start(MyBankCardActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list_card);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Position 0 is the card; the row view is passed as null.
        list.performItemClick(null, 0, 0);
        return nextStarted(BindingCardActivity.class);
    }

    /** Types the fields as a user would and picks 信用卡 from the card type menu. */
    private static void fillCard(BindingCardEditActivity e, String name, String no, String idNo, String phone) {
        ((EditText) e.findViewById(R.id.card_realname)).setText(name);
        ((EditText) e.findViewById(R.id.card_bank_no)).setText(no);
        ((EditText) e.findViewById(R.id.card_certificateNum)).setText(idNo);
        ((EditText) e.findViewById(R.id.card_phone)).setText(phone);
        // nothing has focus (Robolectric keeps the activity's focus apart), as in touch mode
        click(e, R.id.binding_card_lay_cardType);
        // The card type menu is a ListView set as the popup's content.
        ListView menu = (ListView) e.popupWindow.getContentView();
        menu.performItemClick(null, 1, 1);
    }

    /** Scrolls the list to its last row and lets it come to rest, as a user reaching the end does. */
    private static void scrollToEnd(ListView lv) {
        // Selecting the last row moves the list to its end.
        lv.setSelection(lv.getCount() - 1);
        // Idling lets the list lay out at its new position.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not scroll on its own, so the test reports the idle state to the
        // screen's scroll listener by hand, which is what requests the next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void openFilter(MyBillActivity b) {
        click(b, R.id.common_title_btn_right_iv);
        // The filter is a popup window opened from the title bar's right icon.
        assertTrue(b.popupWindow.isShowing());
    }

    private static View filterButton(MyBillActivity b, int id) {
        return b.popupWindow.getContentView().findViewById(id);
    }

    /**
     * Returns midnight on the 1st of the given month. month is 1-based, so 6 sets Calendar.MONTH
     * to 5.
     */
    private static Calendar date(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1, 0, 0, 0);
        return c;
    }

    /** Opens the picker from a filter field, turns the wheels to the time and taps 完成. */
    private static void pick(MyBillActivity b, int field, Calendar c) {
        // Tapping the field opens a date-time picker dialog.
        filterButton(b, field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        // Sets the six wheels from c. Calendar.MONTH counts from 0, so index 1 adds one to give
        // the wheel a month from 1 to 12.
        for (int k = 0; k < ids.length; k++) {
            ((WheelView) picker.findViewById(ids[k])).setValue(c.get(fields[k]) + (k == 1 ? 1 : 0));
        }
        // 完成 confirms the picked time, which the screen then checks against its rules.
        picker.findViewById(R.id.tv_finish).performClick();
    }

    private static int billCount(MyBillActivity b) {
        ListView lv = ((PullToRefreshListView) b.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Counts bill rows only, without the header and footer views of the pull-to-refresh list.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View billRow(MyBillActivity b, int k) {
        ListView lv = ((PullToRefreshListView) b.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Shifts the position past the headers and builds the row fresh from the adapter.
        return lv.getAdapter().getView(k + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads from any view, such as a list row or a dialog's decor view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
