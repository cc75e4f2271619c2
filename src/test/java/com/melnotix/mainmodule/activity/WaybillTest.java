/*
 * Drives the waybill screens end to end under Robolectric against the server at the app's host
 * URL. Each test first logs in through the real login screen. It then opens the list, detail, fee,
 * sign-off and photo screens, taps views, and checks shown text, started intents, toasts and,
 * through get, the order state the server stored. Before each test a temporary folder of two PNGs
 * is written and its path is published in the stub.pictures.dir property, which is where the
 * picker's gallery comes from. pickPictures replays the Android lifecycle around the picker, and
 * detail and fees wait for asynchronous loads before a test reads any view.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.response.OrderListParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementNetUtil;
import com.melnotix.mainmodule.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My waybills, a waybill's detail and its sub-screens (goods, call, contract, sign-off, extra fees, photos). */
public class WaybillTest extends AppTestBase {

    /**
     * A temporary folder made for each test. System.nanoTime in its name keeps runs in one JVM
     * apart, and clearPictures empties it and then removes it.
     */
    private File pictures;

    @Before
    public void loginAndPictures() throws Exception {
        // Logging in first gives later screens and the get helper a session. waitFor is needed
        // because the login answer comes back asynchronously, and the test then expects
        // MainActivity to be the next started screen.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        click(login, R.id.login);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(MainActivity.class);

        // The gallery the picker stand-in shows: two small PNGs.
        pictures = new File(System.getProperty("java.io.tmpdir"), "waybill-pics-" + System.nanoTime());
        pictures.mkdirs();
        for (String name : new String[]{"note1.png", "note2.png"}) {
            // Each picture is 40×30 pixels of one opaque colour. The quality value 100 is ignored
            // for PNG, which is lossless.
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF3366CC);
            FileOutputStream out = new FileOutputStream(new File(pictures, name));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // The property is set only after both files are written, so whoever reads it finds the
        // complete folder.
        System.setProperty("stub.pictures.dir", pictures.getPath());
    }

    @After
    public void clearPictures() {
        System.clearProperty("stub.pictures.dir");
        // Files go first because File.delete does not remove a folder that still holds files.
        for (File f : pictures.listFiles()) {
            f.delete();
        }
        pictures.delete();
    }

    @Test
    public void myWaybillsListByStateAndAskAboutUnderway() {
        MyOrderActivity a = start(MyOrderActivity.class);
        // The dialog comes up only after the list's asynchronous query, so the test polls for it
        // instead of reading it at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你有3条在途中的运单", message(dialog));
        // list looks the view up again on each call because each state tab brings its own
        // fragment. That is why a fresh reference is taken after every switch.
        ListView list = list(a);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("7300.0", text(row(list, 0), R.id.item_tv_price));
        assertEquals("南京市", text(row(list, 0), R.id.item_tv_from_city));

        // Confirming the dialog switches the list to the state whose count the dialog announced,
        // three orders here.
        positive(dialog);
        ListView underway = list(a);
        waitFor(() -> underway.getAdapter().getCount() == 3);

        click(a, R.id.order_close);
        ListView closed = list(a);
        waitFor(() -> closed.getAdapter().getCount() == 1);
        assertEquals("1500.0", text(row(closed, 0), R.id.item_tv_price));
        // Tapping the only closed row opens its detail and passes the order id as the id extra.
        shadowOf(closed).performItemClick(0);
        assertEquals("9007", nextStarted(OrderDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void waybillDetailShowsTheOrder() {
        OrderDetailActivity a = detail("9004");
        assertEquals("江苏省南京市江宁区将军大道88号", text(a, R.id.order_detail_start_address));
        assertEquals("陈主管", text(a, R.id.tv_Loading));
        assertEquals("发货电话  13900000021", text(a, R.id.order_detail_zhuanghuophone));
        assertEquals("月付", text(a, R.id.tv_settle));
        assertEquals("15.1t", text(a, R.id.tv_weight));
        assertEquals("33.0方", text(a, R.id.tv_tiji));
        assertEquals("多样货", text(a, R.id.tv_goods));
        // The sign-off entry is shown for this order. detailBranchesByStateAndFailure covers the
        // orders where it is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_do_lay).getVisibility());
    }

    @Test
    public void goodsListOfAWaybill() {
        OrderDetailActivity a = detail("9004");
        click(a, R.id.order_goods);
        // Robolectric records started activities without launching them, so the goods screen is
        // started by hand from the captured intent.
        Intent i = nextStarted(OrderNameDetailListActivity.class);
        OrderNameDetailListActivity goods = start(OrderNameDetailListActivity.class, i);
        assertEquals("重量： 15.1吨", text(goods, R.id.all_num));
        ListView list = (ListView) goods.findViewById(R.id.common_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, so its texts can be read without
        // laying out the list.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2.", text(second, R.id.item_num));
        assertEquals("货物名称：家具", text(second, R.id.item_name));
        assertEquals("重量：11.6吨   数量：43", text(second, R.id.item_detail));
    }

    @Test
    public void callTheConsigner() {
        OrderDetailActivity a = detail("9004");
        click(a, R.id.order_Loading_phone);
        // No wait is needed here, because detail has already waited for the order to load.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13900000021", message(dialog));
        positive(dialog);
        // getNextStartedActivity returns the intent and takes it off the queue. ACTION_CALL with a
        // tel: URI places the call directly instead of opening the dialer.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000021", call.getDataString());
    }

    @Test
    public void callRefusedInListModeOrWithoutPermission() {
        // List mode (from an offer card) has no phone numbers.
        Intent list = new Intent(app, OrderDetailActivity.class).putExtra("id", "W202401160028").putExtra("from", 1)
                .putExtra("bean", new OrderListParserBean());
        // The from extra set to 1, together with an empty OrderListParserBean, opens the detail in
        // list mode, so the call is refused with a toast.
        click(start(OrderDetailActivity.class, list), R.id.order_Loading_phone);
        waitForToast("电话格式不正确");

        // With CALL_PHONE denied, confirming the dialog makes the screen ask for the permission
        // instead of calling.
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        OrderDetailActivity a = detail("9004");
        click(a, R.id.order_Receipt_phone);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Robolectric does not answer permission requests on its own, so the result is delivered
        // by hand. -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        waitForToast("请同意打电话权限");
    }

    @Test
    public void contractPreview() {
        OrderDetailActivity a = detail("9004");
        click(a, R.id.order_contract);
        // The preview starts only after an asynchronous fetch, so the test waits for a started
        // activity before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = nextStarted(PreviewActivity.class);
        assertEquals("http://127.0.0.1:18080/ssq/contract/7cf20724d953ee261d87cec31f7296ab", i.getStringExtra("previewUrl"));
        PreviewActivity p = start(PreviewActivity.class, i);
        assertEquals("电子签约合同", text(p, R.id.common_title_text));
        // The WebView must load exactly the previewUrl extra the detail passed.
        assertEquals(i.getStringExtra("previewUrl"), shadowOf((WebView) p.findViewById(R.id.preview_wv)).getLastLoadedUrl());
    }

    @Test
    public void applyForSignOffWithAReceiptPhoto() throws Exception {
        // 我的运单 → 在途中 → the row of order 9002 → 申请签收.
        MyOrderActivity list = start(MyOrderActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        ListView underway = list(list);
        waitFor(() -> underway.getAdapter().getCount() == 3);
        // Row order follows the server, so the loop finds order 9002 by id instead of by a fixed
        // position.
        int row = 0;
        while (!"9002".equals(((OrderListParserBean) underway.getAdapter().getItem(row)).getId())) {
            row++;
        }
        shadowOf(underway).performItemClick(row);
        OrderDetailActivity d = detail(nextStarted(OrderDetailActivity.class));
        click(d, R.id.order_do_lay);
        Intent req = nextStarted(OrderSigningActivity.class);
        // A controller is used instead of start, so that pickPictures can drive this screen's
        // lifecycle around the picker.
        ActivityController<OrderSigningActivity> sc = Robolectric.buildActivity(OrderSigningActivity.class, req).setup();
        OrderSigningActivity s = sc.get();
        click(s, R.id.img_lay);
        // One picture is picked, and the upload toast appears before the sign button is tapped, so
        // the screen uploads on return from the picker.
        pickPictures(sc, 1);
        waitForToast("上传图片成功");
        click(s, R.id.btn_do_lay);
        waitForToast("申请签收成功");
        // A successful application finishes the sign-off screen.
        assertTrue(s.isFinishing());

        JSONObject order = new JSONObject(get("order/9002")).getJSONObject("transportOrder");
        assertEquals("signing", order.getString("state"));
        String receipt = order.getString("deliveryReceipt");
        assertTrue(receipt.endsWith(".png"));
        // What was sent is the compressed copy (JPEG bytes), not the picked PNG.
        InputStream in = new URL(app.getString(R.string.host_url) + "file/" + receipt).openStream();
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the stored file holds JPEG
        // data even though its name ends in .png.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();

        // The detail tells the list to reload and closes; the order has left 在途中.
        shadowOf(d).receiveResult(req, shadowOf(s).getResultCode(), null);
        assertTrue(d.isFinishing());
        // The count falling from 3 to 2 shows that the list reloaded from the server after the
        // detail closed.
        waitFor(() -> underway.getAdapter().getCount() == 2);
    }

    @Test
    public void detailBranchesByStateAndFailure() {
        // Underway, but the unload notice has not come: no sign button.
        assertEquals(View.GONE, detail("9003").findViewById(R.id.order_do_lay).getVisibility());
        // For a closed order both the fee entry and the sign-off entry are hidden.
        OrderDetailActivity closed = detail("9007");
        assertEquals(View.GONE, closed.findViewById(R.id.order_fee).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.order_do_lay).getVisibility());
        // Another driver's or an unknown order: the server refuses and the empty view shows.
        OrderDetailActivity none = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("id", "9999"));
        waitForToast("运单不存在");
        assertEquals(View.GONE, none.findViewById(R.id.convert_view).getVisibility());
    }

    @Test
    public void extraFeesSubmitAndLock() throws Exception {
        AdditionalFeeActivity a = fees("9002");
        View ckf = a.findViewById(R.id.extra_th_ckf);
        ((EditText) ((ViewGroup) ckf).getChildAt(1)).setText("50");
        ckf.findViewById(R.id.img).performClick();
        Intent req = nextStarted(ExtraChargeImageActivity.class);
        assertEquals(1001, req.getIntExtra("flag", 0));
        // Instead of driving the picture screen, the test uploads a file itself and returns the
        // server's name in imgs_. imgs_ is the extra ExtraChargeImageActivity sets when it
        // finishes.
        String file = upload();
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("imgs_", file));
        click(a, R.id.btn_commit);
        waitForToast("提交成功");

        // The server now holds both the amount and the picture name under earlyCharge.
        JSONObject sc = new JSONObject(get("order/shipmentSurcharge/9002"));
        assertEquals("50", sc.getJSONObject("earlyCharge").getString("warehouseOut"));
        assertEquals(file, sc.getJSONObject("earlyCharge").getString("warehouseOutReceipt"));

        // Next visit: the section is locked and its picture opens the viewer.
        AdditionalFeeActivity again = fees("9002");
        assertEquals(View.GONE, again.findViewById(R.id.btn_commit).getVisibility());
        again.findViewById(R.id.extra_th_ckf).findViewById(R.id.img).performClick();
        ArrayList<String> paths = nextStarted(PhotoViewReadActivity.class).getStringArrayListExtra("pathList");
        assertEquals(1, paths.size());
        // The viewer is given a full address that ends in /file/ and the stored name.
        assertTrue(paths.get(0).endsWith("/file/" + file));
    }

    @Test
    public void feePhotosAddTwoAndUpload() throws Exception {
        Intent in = new Intent(app, ExtraChargeImageActivity.class).putExtra("imgs", "fee9006a.jpg").putExtra("flag", 1001);
        ActivityController<ExtraChargeImageActivity> ac = Robolectric.buildActivity(ExtraChargeImageActivity.class, in).setup();
        ExtraChargeImageActivity a = ac.get();
        GridView local = (GridView) a.findViewById(R.id.gridview_notupload);
        assertEquals(1, local.getAdapter().getCount());
        // populateItems creates the grid's child views, so that performItemClick has a view to
        // click.
        shadowOf(local).populateItems();
        shadowOf(local).performItemClick(0);
        Intent pickReq = shadowOf(a).peekNextStartedActivity();
        // The picker is allowed at most two pictures here.
        assertEquals(2, pickReq.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        pickPictures(ac, 2);
        // Two picked pictures on top of one starting item make three grid items.
        assertEquals(3, local.getAdapter().getCount());

        click(a, R.id.common_title_tv_right);
        // Uploading runs asynchronously, and the result intent appears only once it has finished.
        waitFor(() -> shadowOf(a).getResultIntent() != null);
        String[] imgs = shadowOf(a).getResultIntent().getStringExtra("imgs_").split(",");
        assertEquals(3, imgs.length);
        assertEquals("fee9006a.jpg", imgs[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        for (int k = 1; k < 3; k++) {
            assertTrue(imgs[k], imgs[k].endsWith(".png"));
            // openStream throws if the server does not hold the returned name, so reaching the
            // next line proves the upload.
            new URL(app.getString(R.string.host_url) + "file/" + imgs[k]).openStream().close(); // on the server
        }
    }

    @Test
    public void photoViewerPagesWithTitle() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(pictures, "note1.png").getPath());
        paths.add(new File(pictures, "note2.png").getPath());
        // The id extra selects the starting page, and index 1 is the second of the two paths.
        PhotoViewReadActivity a = start(PhotoViewReadActivity.class,
                new Intent(app, PhotoViewReadActivity.class).putExtra("pathList", paths).putExtra("id", 1));
        ViewPager pager = (ViewPager) a.findViewById(R.id.photoviewread_ViewPage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<String> titles = new ArrayList<>();
        // ViewPager keeps only the pages near the current one as children, so titles are gathered
        // from whichever exist. The list must contain 2/2, the label of page two of two.
        for (int k = 0; k < pager.getChildCount(); k++) {
            titles.add(text(pager.getChildAt(k), R.id.photoviewread_Tv));
        }
        assertTrue(titles.toString(), titles.contains("2/2"));

        // Without a path list the pager is empty.
        PhotoViewReadActivity none = start(PhotoViewReadActivity.class, new Intent(app, PhotoViewReadActivity.class).putExtra("id", 0));
        assertEquals(0, ((ViewPager) none.findViewById(R.id.photoviewread_ViewPage)).getAdapter().getCount());
    }

    @Test
    public void feePhotosRetryAfterAFailedUpload() throws Exception {
        // Moving note1's time a minute ahead fixes the pick order, so the second picture picked is
        // note2.
        new File(pictures, "note1.png").setLastModified(System.currentTimeMillis() + 60000); // picked first
        Intent in = new Intent(app, ExtraChargeImageActivity.class).putExtra("flag", 1001);
        ActivityController<ExtraChargeImageActivity> ac = Robolectric.buildActivity(ExtraChargeImageActivity.class, in).setup();
        ExtraChargeImageActivity a = ac.get();
        GridView local = (GridView) a.findViewById(R.id.gridview_notupload);
        shadowOf(local).populateItems();
        shadowOf(local).performItemClick(0);
        pickPictures(ac, 2);

        // The second picture's compressed copy is gone when its turn comes: the first is uploaded, the second fails.
        click(a, R.id.common_title_tv_right);
        // The compressed copy sits in the app's upload folder, named with index 1 in front of the
        // original name. Renaming it aside leaves the second upload with no file.
        File copy = new File(FileUtils.creatSDDir("/WuliubaoDriver/upload/"), "1note2.png"), aside = new File(copy.getPath() + ".x");
        assertTrue(copy.renameTo(aside));
        waitForToast("图片上传失败");
        // Resetting clears the recorded toasts, so the next wait has to see a new failure toast
        // rather than the earlier one.
        ShadowToast.reset();
        click(a, R.id.common_title_tv_right); // tapping again retries
        waitForToast("图片上传失败");

        // The user leaves and comes back, the copy is there again: only the second picture is sent.
        assertTrue(aside.renameTo(copy));
        // The copy is put back first, then a full stop and restart brings the screen back as after
        // leaving it.
        ac.pause().stop().restart().resume();
        click(a, R.id.common_title_tv_right);
        waitFor(() -> shadowOf(a).getResultIntent() != null);
        // Two names come back: the picture uploaded earlier and the second one sent on this try.
        assertEquals(2, shadowOf(a).getResultIntent().getStringExtra("imgs_").split(",").length);
    }

    // ---- helpers ----

    /**
     * Picks the first n pictures in the picker stand-in that the screen started and returns to the
     * screen as Android would: it stops under the picker, restarts, gets the result, resumes.
     */
    private void pickPictures(ActivityController<?> screen, int n) {
        // Takes the picker intent the screen started and removes it from the queue.
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), req.getComponent().getClassName());
        screen.pause().stop();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, req).setup().get();
        GridView grid = findGrid(picker.getWindow().getDecorView());
        shadowOf(grid).populateItems();
        for (int k = 0; k < n; k++) {
            shadowOf(grid).performItemClick(k);
        }
        if (!picker.isFinishing()) { // multi mode: the 完成 button of the title bar
            // The confirm button is found by position: inside the content view's first child, that
            // view's first child is the bar, and the button is its second child.
            ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            bar.getChildAt(1).performClick();
        }
        assertTrue(picker.isFinishing());
        screen.restart();
        // Robolectric does not return the result on its own, so the picker's code and intent are
        // handed back to the restarted screen.
        shadowOf(screen.get()).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
    }

    /**
     * Searches depth first and returns the first GridView in child order, or null when the tree
     * holds none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(k));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    private OrderDetailActivity detail(String id) {
        return detail(new Intent(app, OrderDetailActivity.class).putExtra("id", id));
    }

    private OrderDetailActivity detail(Intent intent) {
        OrderDetailActivity a = start(OrderDetailActivity.class, intent);
        // convert_view becomes visible once the order has loaded, which makes it the signal that
        // the screen is ready.
        waitFor(() -> a.findViewById(R.id.convert_view).getVisibility() == View.VISIBLE);
        return a;
    }

    private AdditionalFeeActivity fees(String id) {
        AdditionalFeeActivity a = start(AdditionalFeeActivity.class, new Intent(app, AdditionalFeeActivity.class).putExtra("id", id));
        View remark = a.findViewById(R.id.extra_th_remark);
        android.widget.ImageView ckf = (android.widget.ImageView) a.findViewById(R.id.extra_th_ckf).findViewById(R.id.img);
        // The page counts as loaded once the remark is disabled or the picture view has a
        // drawable.
        waitFor(() -> !remark.isEnabled() || ckf.getDrawable() != null);
        return a;
    }

    /** Uploads one picture of the gallery through the app's uploader; the server's file name. */
    private String upload() throws Exception {
        return com.melnotix.mainmodule.utils.NetUtil.getFromCipherConnection(app, new File(pictures, "note1.png").getPath());
    }

    /** Reads the server's state with the logged-in session. */
    private String get(String path) {
        // A path relative to host_url with an empty parameter map makes a plain GET. getJson hands
        // back the body as text for JSONObject to parse.
        RequestBean bean = new RequestBean();
        bean.setContext(app);
        bean.setRequestUrl(path);
        bean.setRequestDataMap(new LinkedHashMap<>());
        return ElementNetUtil.getDataHttpGet(bean, app.getString(R.string.host_url)).getJson();
    }

    private static ListView list(MyOrderActivity a) {
        // Running pending fragment transactions first makes sure the current tab's list exists
        // before it is looked up.
        a.getSupportFragmentManager().executePendingTransactions();
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static View row(ListView list, int k) {
        return list.getAdapter().getView(k, null, list);
    }

    /** Taps the dialog's positive button; its click arrives through the main looper. */
    private static void positive(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued click handler before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
