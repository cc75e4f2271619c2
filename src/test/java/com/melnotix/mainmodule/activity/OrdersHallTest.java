/*
 * Robolectric tests that log in as one of several phone-numbered accounts and drive MainActivity's
 * home, 抢单 and cargo-hall screens, then the followed-route screens, checking toasts, started
 * intents and list contents. Most tests find the shown tab fragment through tab(), act on its
 * views, and use the inherited waitFor with a condition until asynchronous answers land. A started
 * screen is built from the intent that nextStarted returns, so its extras reach it, and a result
 * goes back through receiveResult. The 我的路线 tab filters by the route keys FocusLine loaded last,
 * so tests using that tab call routes() before opening the hall.
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.OrderNewAdapter;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.utils.ElementNetUtil;
import com.melnotix.mainmodule.wigdet.TreeMenuViewMiddle;
import com.melnotix.mainmodule.wigdet.tabview.TreeMenuExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home dashboard, guidance, offers and grabbing, cargo hall, shipper call, followed routes. */
public class OrdersHallTest extends AppTestBase {

    /**
     * Returns whichever fragment currently fills the main content frame, so after a tab switch it
     * is the new tab; its getView can be null while the switch is still underway.
     */
    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /**
     * Clicks the on-screen child at position, passing position as the id too; getChildAt returns
     * null for a cell that is not laid out, so only visible cells can be used.
     */
    private void clickGrid(MainActivity main, int position) {
        GridView grid = (GridView) tab(main).getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void homeGridCellsOpenTheirScreens() {
        MainActivity main = login("13800000001");
        ListView list = ((PullToRefreshListView) tab(main).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The home list holds 13 rows once its header views are subtracted from the adapter count.
        assertEquals(13, list.getAdapter().getCount() - list.getHeaderViewsCount());
        clickGrid(main, 0);
        nextStarted(SearchingHallActivity.class);
        clickGrid(main, 1);
        nextStarted(MyOrderActivity.class);
        clickGrid(main, 2);
        // Cells 2 and 6 start nothing and show toasts whose wording differs slightly, so each
        // exact string is asserted.
        assertEquals("功能正在赶来的路上，敬请期待", ShadowToast.getTextOfLatestToast());
        clickGrid(main, 3);
        nextStarted(FocusLineActivity.class);
        clickGrid(main, 4);
        nextStarted(CarLocationActivity.class);
        clickGrid(main, 5);
        // Cell 5 passes the vehicle's plate to AlarmActivity as the licensePlate extra.
        assertEquals("苏A12345", nextStarted(AlarmActivity.class).getStringExtra("licensePlate"));
        clickGrid(main, 6);
        assertEquals("功能正在路上，尽请期待", ShadowToast.getTextOfLatestToast());
        tab(main).getView().findViewById(R.id.linear_daohang).performClick();
        assertEquals("功能正在赶来的路上，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeGridLocationRefusesNonBeidouVehicle() {
        MainActivity main = login("13800000003");
        clickGrid(main, 4);
        // For this account's vehicle, cell 4 refuses with a toast instead of starting
        // CarLocationActivity as it does for the first account.
        assertEquals("您还不是北斗用户，不能使用此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAdOpensGuidance() {
        MainActivity main = login("13800000001");
        tab(main).getView().findViewById(R.id.iv_item).performClick();
        Intent i = nextStarted(GuidanceActivity.class);
        // Building GuidanceActivity from the started intent delivers that intent's extras; with
        // them the title text stays empty.
        GuidanceActivity g = Robolectric.buildActivity(GuidanceActivity.class, i).setup().get();
        assertEquals("", ((TextView) g.findViewById(R.id.common_title_text)).getText().toString());
        click(g, R.id.common_title_btn_back);
        assertTrue(g.isFinishing());
    }

    /**
     * The 抢单 tab after its queue sync; waits until every card has its offer JSON. The sync stores
     * details without redrawing, so, as a user would, it reopens the tab while a card is still blank.
     */
    private Gallery offers(MainActivity main) {
        // Switching to the order tab replaces the fragment, so its view is looked up again on each
        // poll.
        click(main, R.id.ll_order);
        // A one-element array gives the lambda a counter it can change, since captured locals must
        // be effectively final.
        int[] polls = {0};
        waitFor(() -> {
            View v = tab(main).getView();
            Gallery g = v == null ? null : (Gallery) v.findViewById(R.id.home_top_gallery);
            if (g == null || g.getAdapter() == null || g.getAdapter().getCount() == 0) return false;
            for (int k = 0; k < g.getAdapter().getCount(); k++) {
                // Inflating each position with a null convertView checks every card, not only the
                // ones the gallery has laid out.
                View card = g.getAdapter().getView(k, null, g);
                if (text(card, R.id.item_homepage_tv_price).isEmpty()) {
                    // On every 25th failing poll (25, 50, …) the user's move is repeated:
                    // switching to home and back rebuilds the tab, which then draws the stored
                    // details.
                    if (++polls[0] % 25 == 0) {
                        click(main, R.id.ll_home);
                        click(main, R.id.ll_order);
                    }
                    return false;
                }
            }
            return true;
        });
        // The gallery is fetched again because a reopen inside waitFor may have replaced the one
        // seen there.
        return (Gallery) tab(main).getView().findViewById(R.id.home_top_gallery);
    }

    /**
     * Reads a TextView's text; it fails with a cast error if the id is not a TextView and with a
     * null pointer if the id is absent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void offerCardsShowQueuedOrders() {
        MainActivity main = login("13800000001");
        Gallery g = offers(main);
        View root = tab(main).getView();
        // The total label shows the adapter's card count as text.
        assertEquals(g.getAdapter().getCount() + "", text(root, R.id.homepage_tv_all_num));
        int found = -1;
        for (int k = 0; k < g.getAdapter().getCount() && found < 0; k++) {
            // Each card is selected in turn until the one weighing 22.1t is found, and found < 0
            // stops the loop there.
            g.setSelection(k);
            // A condition that is true at once gives one pass so the selection takes effect before
            // the selected view is read.
            waitFor(() -> true);
            if ("22.1t".equals(text(g.getSelectedView(), R.id.item_homepage_tv_weight))) found = k;
        }
        View card = g.getSelectedView();
        // The current-position label is 1-based, so a match at index 2 shows "3".
        assertEquals((found + 1) + "", text(root, R.id.homepage_tv_current_num));
        assertEquals("南京市", text(card, R.id.item_homepage_tv_from_city));
        assertEquals("杭州市", text(card, R.id.item_homepage_tv_to_city));
        assertEquals("1800.0", text(card, R.id.item_homepage_tv_price));
        assertEquals("多样货", text(card, R.id.item_homepage_tv_huowu));
        // The drawable's source resource id tells which order-type icon the card set.
        assertEquals(R.mipmap.icon_order_dx, shadowOf(((ImageView) card.findViewById(R.id.order_img_isspecific)).getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.viewMore).performClick();
        Intent detail = nextStarted(OrderDetailActivity.class);
        // viewMore opens the detail screen with the card's waybill id and from set to 1.
        assertEquals("W202401160028", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("from", 0));
    }

    /** Taps 抢单 and 签约运输合同, signs on the contract page as the WebView would, and returns its result. */
    private String signFirstOffer(MainActivity main) throws Exception {
        offers(main);
        click(main, R.id.btn_do_order);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The contract page starts only after the confirm's request is answered, hence the wait.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sign = nextStarted(SignpageActivity.class);
        String url = sign.getStringExtra("signpageUrl");
        assertTrue(url.contains("/ssq/page/"));
        // Fetching the page straight from the server shows its sign button before any signing.
        assertTrue(get(url).contains("签署</button>"));
        SignpageActivity page = Robolectric.buildActivity(SignpageActivity.class, sign).setup().get();
        WebView web = (WebView) page.findViewById(R.id.preview_wv);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The user taps 签署: the form posts and the server redirects the WebView to .../done.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/sign").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read as the
        // WebView's client would see them.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        assertEquals(302, c.getResponseCode());
        // Location is resolved against the page URL, so a relative path becomes a full .../done
        // URL.
        String done = new URL(new URL(url), c.getHeaderField("Location")).toString();
        // Handing the done URL to the WebViewClient is what makes SignpageActivity finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
        assertTrue(page.isFinishing());
        assertTrue(get(url).contains("已签署"));
        // The signing result is passed back to MainActivity, which only then goes on to the grab
        // request.
        shadowOf(main).receiveResult(sign, shadowOf(page).getResultCode(), null);
        return sign.getStringExtra("waybillId");
    }

    private static String get(String url) throws Exception {
        try (java.util.Scanner s = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole body one token; next() throws
            // NoSuchElementException on an empty body, and the try-with-resources closes the
            // stream.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Each card's from city, price and weight. */
    private static List<String> cards(Gallery g) {
        List<String> r = new ArrayList<>();
        for (int k = 0; k < g.getAdapter().getCount(); k++) {
            View c = g.getAdapter().getView(k, null, g);
            // Fields are joined with no separator, e.g. "南京市1800.022.1t"; the strings are only
            // compared, never split.
            r.add(text(c, R.id.item_homepage_tv_from_city) + text(c, R.id.item_homepage_tv_price) + text(c, R.id.item_homepage_tv_weight));
        }
        return r;
    }

    @Test
    public void signContractThenGrabMovesOrderToMyWaybills() throws Exception {
        MainActivity main = login("13800000005");
        List<String> left = cards(offers(main));
        // The first card is the one signFirstOffer grabs, so the others are the cards expected
        // afterwards.
        left.remove(0);
        String waybill = signFirstOffer(main);
        // The user pages to the next card while the grab is answered: the grabbed card goes.
        Gallery g = (Gallery) tab(main).getView().findViewById(R.id.home_top_gallery);
        // The selection listener is called directly to model paging to index 1 while the grab
        // answer is still pending.
        g.getOnItemSelectedListener().onItemSelected(g, null, 1, 1);
        waitForToast("恭喜您接单");
        // Once the grab succeeds, the gallery holds exactly the remaining cards in their former
        // order.
        waitFor(() -> cards(g).equals(left));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, nextStarted(MyOrderActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until the list has at least one data row beyond its header and footer views.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits at the header count and must be the waybill just signed.
        assertEquals(waybill, ((OrderListParserBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getWayBillId());
    }

    @Test
    public void grabWithoutBankCardIsRefused() throws Exception {
        MainActivity main = login("13800000003");
        // This account signs the contract, but the grab after it is refused for lacking a bank
        // card.
        signFirstOffer(main);
        waitForToast("您还没绑定银行卡！");
    }

    private static ListView hallList(SearchingHallActivity hall) {
        // getRefreshableView unwraps the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) hall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Opens a filter dropdown and taps its rows (a province then a city, or one value). */
    private static void pick(SearchingHallActivity hall, int tabId, int... rows) {
        ViewGroup tab = (ViewGroup) hall.findViewById(tabId);
        // Clicking the tab's first child opens its dropdown popup.
        tab.getChildAt(0).performClick();
        ViewGroup content = (ViewGroup) ((TreeMenuExpandTabView) tab).getPopupWindow().getContentView();
        // The popup's first child wraps the picker, whose first child is that picker.
        ViewGroup picker = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // A TreeMenuViewMiddle keeps its first list under R.id.listView; any other picker has the
        // list as its first child.
        ListView left = picker instanceof TreeMenuViewMiddle ? (ListView) picker.findViewById(R.id.listView) : (ListView) picker.getChildAt(0);
        // rows must hold at least one index, or rows[0] throws; rows come from getView, which
        // inflates a row able to take the click.
        left.getAdapter().getView(rows[0], null, left).performClick();
        if (rows.length > 1) {
            ListView right = (ListView) picker.findViewById(R.id.listView2);
            right.getAdapter().getView(rows[1], null, right).performClick();
        }
    }

    @Test
    public void cargoHallPagesAndFilters() {
        // The 我的路线 tab needs the route keys that FocusLine loads.
        List<String> followed = rows(routes("13800000001"));
        SearchingHallActivity hall = start(SearchingHallActivity.class);
        ListView list = hallList(hall);
        waitFor(() -> list.getAdapter().getCount() == 20);
        list.smoothScrollToPosition(19);
        // Scrolling to the last of the first 20 rows must load another page.
        waitFor(() -> list.getAdapter().getCount() > 20);
        ((ViewGroup) hall.findViewById(R.id.tab_topbar_middle)).getChildAt(1).performClick();
        ListView lines = ((PullToRefreshListView) hall.findViewById(R.id.pull_line_list)).getRefreshableView();
        assertTrue(lines.getAdapter().getCount() > 0);
        for (int k = 0; k < lines.getAdapter().getCount(); k++) {
            View row = lines.getAdapter().getView(k, null, lines);
            // Each row on the lines tab must match one followed route in the "from-to" form rows()
            // builds.
            assertTrue(followed.contains(text(row, R.id.item_tv_from_city) + "-" + text(row, R.id.item_tv_to_city)));
        }
        ((ViewGroup) hall.findViewById(R.id.tab_topbar_middle)).getChildAt(0).performClick();
        // 始发地 北京/北京, 目的地 江苏/无锡, 车型 其他, 车长 17.5米: exactly W202401150020, marked as matched.
        // Each pick clears the list at once and reloads it.
        for (int[] p : new int[][]{{R.id.search_startAdress, 1, 0}, {R.id.search_endAddress, 4, 1}, {R.id.search_car_type, 6}, {R.id.search_car_length, 16}}) {
            // copyOfRange drops the tab id, so {R.id.search_startAdress, 1, 0} taps province row
            // 1, then city row 0.
            pick(hall, p[0], Arrays.copyOfRange(p, 1, p.length));
            // Every pick empties the list first, so a count of exactly 1 means that pick's answer
            // arrived; after all four, one order remains.
            waitFor(() -> list.getAdapter().getCount() == 1);
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("北京市", text(row, R.id.item_tv_from_city));
        assertEquals("无锡市", text(row, R.id.item_tv_to_city));
        assertEquals("泡货 7.8吨", text(row, R.id.item_tv_huowu));
        assertEquals("17.5米其他车", text(row, R.id.item_tv_qiuche));
        assertEquals("13900000002", text(row, R.id.item_tv_phone));
        // icon_order_pipei marks the row as matching the chosen filters.
        assertEquals(R.mipmap.icon_order_pipei, shadowOf(((ImageView) row.findViewById(R.id.item_type)).getDrawable()).getCreatedFromResId());
        pick(hall, R.id.search_car_type, 2);
        // Car-type row 2 matches nothing, so the empty view shows and the adapter holds no rows.
        waitFor(() -> hall.findViewById(R.id.relat_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void cargoHallFilterAfterSessionEndsEmptiesTheList() {
        login("13800000001");
        SearchingHallActivity hall = start(SearchingHallActivity.class);
        ListView list = hallList(hall);
        // More than one laid-out child means the first page is on screen.
        waitFor(() -> list.getChildCount() > 1);
        // The session ends; a filter clears the list and its request is refused. The user scrolls.
        ElementNetUtil.clearCookie(app);
        pick(hall, R.id.search_startAdress, 1, 0);
        waitForToast("登录已失效，请重新登录");
        list.scrollListBy(list.getHeight());
        // Scrolling after the refusal must not bring rows back through a further page load.
        assertEquals(0, list.getCount());
    }

    @Test
    public void cargoHallPullWhileAFilterLoadsShowsOneAnswer() {
        login("13800000001");
        SearchingHallActivity hall = start(SearchingHallActivity.class);
        ListView list = hallList(hall);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // 始发地 北京 (one order), and a pull to refresh before its answer.
        pick(hall, R.id.search_startAdress, 1, 0);
        ((PullToRefreshListView) hall.findViewById(R.id.pull_refresh_list)).setRefreshing(false);
        // The && short-circuit counts polls only while rows exist, so 20 polls pass after the
        // first answer, giving a second answer time to arrive.
        int[] polls = {0};
        waitFor(() -> list.getAdapter().getCount() > 0 && ++polls[0] == 20);
        // Exactly one row means only the filter's single order is kept, with no rows added from
        // the pull.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void contactUsOnTheLinesTabDialsTheHotline() {
        // The 我的路线 tab filters by the route keys FocusLine loaded last; this user is under review.
        routes("13800000001");
        login("13800000004");
        // With CALL_PHONE denied, dialing must first ask for the permission; the request is then
        // answered by calling onRequestPermissionsResult directly.
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        SearchingHallActivity hall = start(SearchingHallActivity.class);
        waitFor(() -> hallList(hall).getAdapter().getCount() == 20);
        ((ViewGroup) hall.findViewById(R.id.tab_topbar_middle)).getChildAt(1).performClick();
        ListView lines = ((PullToRefreshListView) hall.findViewById(R.id.pull_line_list)).getRefreshableView();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.btn_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(hall).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(hall).getLastRequestedPermission();
        hall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // For this account the lines tab's contact button dials the hotline number.
        assertEquals("tel:400-000-0000", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void orderRowWithoutCargoNameShowsNone() {
        OrderNewAdapter adapter = new OrderNewAdapter(app);
        OrderListParserBean steel = new OrderListParserBean();
        steel.setCargoName("钢材");
        adapter.setData(Arrays.asList(steel, new OrderListParserBean()));
        View row = adapter.getView(0, null, null);
        // Row 0 is reused as convertView for a bean with no cargo name, which must show an empty
        // string rather than the stale 钢材.
        assertEquals("", text(adapter.getView(1, row, null), R.id.item_tv_huowu));
    }

    @Test
    public void callShipperOpensDialer() {
        login("13800000001");
        SearchingHallActivity hall = start(SearchingHallActivity.class);
        ListView list = hallList(hall);
        waitFor(() -> list.getAdapter().getCount() == 20);
        pick(hall, R.id.search_startAdress, 1, 0);
        // Filtering to 北京 leaves the one order whose shipper number is checked below.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_phone).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("13900000002", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        // Without a permission denial the dialog's confirm starts ACTION_CALL at once.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void callShipperAsksPermissionThenDialsTheTappedRow() {
        login("13800000001");
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        // Two passes, each with a fresh hall: a refusal must only show a toast, and a grant must
        // then dial.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            SearchingHallActivity hall = start(SearchingHallActivity.class);
            ListView list = hallList(hall);
            waitFor(() -> list.getChildCount() > 1);
            // The first on-screen row is kept so the number it shows can be compared with the one
            // dialed.
            View first = list.getChildAt(0);
            first.findViewById(R.id.btn_phone).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(hall).getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest asked = shadowOf(hall).getLastRequestedPermission();
            hall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant});
            if (grant == PackageManager.PERMISSION_DENIED) {
                waitForToast("请同意打电话权限");
            } else {
                assertEquals("tel:" + text(first, R.id.item_tv_phone), shadowOf(app).getNextStartedActivity().getDataString());
            }
        }
    }

    private FocusLineActivity routes(String phone) {
        login(phone);
        FocusLineActivity lines = start(FocusLineActivity.class);
        // The wait ends once addressList has an entry, so an account with no followed routes would
        // keep the test waiting.
        waitFor(() -> lines.addressList.size() > 0);
        return lines;
    }

    private static List<String> rows(FocusLineActivity lines) {
        // Rows are read as "from-to" strings such as "南京市-杭州市", the same form the hall test
        // compares against.
        ListView list = (ListView) lines.findViewById(R.id.list_lines);
        List<String> r = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            r.add(text(row, R.id.city_start_tv) + "-" + text(row, R.id.city_end_tv));
        }
        return r;
    }

    private static void deleteRow(FocusLineActivity lines, int k) {
        ListView list = (ListView) lines.findViewById(R.id.list_lines);
        // Taps the delete button on row k; the confirmation dialog's positive button then sends
        // the delete.
        list.getAdapter().getView(k, null, list).findViewById(R.id.delete_city).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followedRoutesDeleteButKeepTheLast() {
        FocusLineActivity lines = routes("13800000001");
        assertEquals(Arrays.asList("南京市-杭州市", "苏州市-合肥市"), rows(lines));
        deleteRow(lines, 0);
        waitForToast("删除路线成功！");
        waitFor(() -> lines.addressList.size() == 1);
        assertEquals(Arrays.asList("苏州市-合肥市"), rows(lines));
        deleteRow(lines, 0);
        // Deleting the only remaining route is refused with a toast, so at least one route is
        // always kept.
        waitForToast("无法删除，至少需要关注一条路线");
    }

    /** Opens a province menu and taps a province whose cities are 市辖区 (so no city menu follows). */
    private static void pickCity(AddLineActivity add, int layId, int row) {
        // Clicking the layout opens a popup whose content view is the province ListView.
        click(add, layId);
        ((ListView) add.popupWindow.getContentView()).performItemClick(null, row, row);
    }

    @Test
    public void addRouteRefusesDuplicate() {
        FocusLineActivity lines = routes("13800000005");
        click(lines, R.id.add_line);
        Intent i = nextStarted(AddLineActivity.class);
        AddLineActivity add = Robolectric.buildActivity(AddLineActivity.class, i).setup().get();
        // Start row 0 and end row 2 make 北京市-上海市, which is added.
        pickCity(add, R.id.add_city_start_lay, 0);
        pickCity(add, R.id.add_city_end_lay, 2);
        assertEquals("北京市", text(add.getWindow().getDecorView(), R.id.add_city_start_tv));
        click(add, R.id.add_city);
        waitForToast("添加路线成功！");
        pickCity(add, R.id.add_city_start_lay, 2);
        click(add, R.id.add_city);
        // With both start and end on row 2, adding is refused with 请选择城市.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(add, R.id.add_city_end_lay, 0);
        // The duplicate check needs the refreshed route list, so the test waits until it holds
        // both routes.
        waitFor(() -> add.addressList.size() == 2);
        click(add, R.id.add_city);
        // The start row 2 and end row 0 pair is then refused as a duplicate.
        assertEquals("不能重复添加路线", ShadowToast.getTextOfLatestToast());
        click(add, R.id.common_title_btn_back);
        // Returning AddLineActivity's result to FocusLine makes it reload and show the new route
        // after the old one.
        shadowOf(lines).receiveResult(i, shadowOf(add).getResultCode(), null);
        waitFor(() -> lines.addressList.size() == 2);
        assertEquals(Arrays.asList("南京市-杭州市", "北京市-上海市"), rows(lines));
    }
}
