/*
 * Checks the screens that depend on location: the fix the application stores, the address map and
 * its navigation hand-off, the vehicle position pop-up, the track query and the paged alarm list.
 * Before each test the phone is placed at a fixed Nanjing position through the stub.location
 * property and a fix is requested, and after each test the property is cleared. Tests move the
 * phone, or remove its fix, by changing or clearing the property and requesting a new fix, then
 * wait for the stored location to follow.
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.manage.ThreadPoolManager;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.LocationSearchBean;
import com.melnotix.mainmodule.utils.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background location fix, an address on the map, the vehicle position, its track and its alarms. */
public class MapTest extends AppTestBase {
    /**
     * Latitude and longitude come first, as backgroundFixIsStoredAndFollowsThePhone checks.
     */
    private static final String NANJING = "32.0415,118.7781,江苏省,南京市,秦淮区,中山南路,315,320104";

    @Before
    public void placePhone() {
        System.setProperty("stub.location", NANJING);
        BaseApplication.getInstance().requestLocation();
    }

    @After
    public void resetPhone() {
        System.clearProperty("stub.location");
    }

    @Test
    public void backgroundFixIsStoredAndFollowsThePhone() {
        waitFor(() -> location() != null);
        // A tolerance of 1e-9 makes these effectively exact comparisons of the stored coordinates.
        assertEquals(32.0415, location().getLat(), 1e-9);
        assertEquals(118.7781, location().getLng(), 1e-9);

        System.setProperty("stub.location", "30.2741,120.1551,浙江省,杭州市,上城区,解放路,179,330102");
        BaseApplication.getInstance().requestLocation(true);
        // Waits for the new latitude, because the Nanjing fix stays stored until the refresh
        // lands.
        waitFor(() -> location() != null && location().getLat() == 30.2741);
        assertEquals(120.1551, location().getLng(), 1e-9);
    }

    @Test
    public void mapShowsAddressAndNavigatesFromTheFix() {
        Intent intent = new Intent(app, MapViewActivity.class).putExtra("lat", 31.2304).putExtra("lng", 121.4737)
                .putExtra("name", "上海市黄浦区人民大道200号");
        MapViewActivity map = start(MapViewActivity.class, intent);
        assertEquals("上海市黄浦区人民大道200号", ((TextView) map.findViewById(R.id.map_name)).getText().toString());
        assertEquals(2, ((MapView) map.findViewById(R.id.bmapView)).getChildCount()); // marker + info window

        // No fix: the stand-in finds no position.
        System.clearProperty("stub.location");
        BaseApplication.getInstance().requestLocation(true);
        waitFor(() -> location() == null);
        click(map, R.id.btn_location);
        waitForToast("没有定位到您当前的位置，请打开网络或GPS再重试");

        System.setProperty("stub.location", NANJING);
        BaseApplication.getInstance().requestLocation();
        waitFor(() -> location() != null);
        click(map, R.id.btn_location);
        // With a fix but no Baidu Map package installed, navigation is refused with a toast.
        waitForToast("您尚未安装百度地图app或app版本过低!");

        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Once a package with that name is registered in the shadow package manager, the next tap
        // launches navigation.
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        click(map, R.id.btn_location);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent navi = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        String uri = navi.getDataString();
        // The navigation URI carries both the phone's fix and the target as URL-encoded lat,lng
        // pairs, where %2C is an encoded comma.
        assertTrue(uri, uri.contains("32.0415%2C118.7781") && uri.contains("31.2304%2C121.4737"));
    }

    @Test
    public void vehiclePositionShowsDriverAddressWeatherAndLeadsToTrackQuery() {
        login("13800000001");
        waitFor(() -> location() != null);
        CarLocationActivity car = start(CarLocationActivity.class);
        waitForPop(car);
        assertEquals("张师傅", text(car, R.id.car_pop_name));
        assertEquals("苏A12345", text(car, R.id.car_pop_num));
        assertFalse(text(car, R.id.car_pop_time).isEmpty());
        assertEquals("江苏省南京市秦淮区中山南路", text(car, R.id.car_pop_address));
        assertEquals("晴转多云  12~4℃", text(car, R.id.car_pop_weather));

        System.setProperty("stub.location", "30.2741,120.1551,浙江省,杭州市,上城区,解放路,179,330102");
        BaseApplication.getInstance().requestLocation(true);
        waitFor(() -> location() != null && location().getLat() == 30.2741);
        // A second screen opened after the move shows the Hangzhou address and weather, while the
        // first screen stays open.
        ActivityController<CarLocationActivity> hangzhouScreen = Robolectric.buildActivity(CarLocationActivity.class).setup();
        CarLocationActivity hangzhou = hangzhouScreen.get();
        waitForPop(hangzhou);
        assertEquals("浙江省杭州市上城区解放路", text(hangzhou, R.id.car_pop_address));
        assertEquals("多云转小雨  14~8℃", text(hangzhou, R.id.car_pop_weather));

        click(car, R.id.btn_guiji);
        // Off Wi-Fi, the track button asks for confirmation first, and the positive button then
        // opens the track query.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您处于非WIFI环境下，轨迹查询会消耗运营商流量，是否继续？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(LocusSearchActivity.class);

        // The phone loses its fix: the next refresh of the open screens keeps the last marker.
        System.clearProperty("stub.location");
        BaseApplication.getInstance().requestLocation(true);
        waitFor(() -> location() == null);
        // One minute of simulated time lets the open screens run their timed refresh while there
        // is no fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // Leaving the screen ends its refresh.
        hangzhouScreen.destroy();
        // After destroy, no refresh message with what 0 may remain queued on the screen's handler.
        assertFalse(hangzhou.handler.hasMessages(0));
    }

    private void waitForPop(CarLocationActivity car) {
        // A visible weather field is taken as the sign that the pop-up has been filled.
        waitFor(() -> car.findViewById(R.id.car_pop_weather) != null && car.findViewById(R.id.car_pop_weather).getVisibility() == View.VISIBLE);
    }

    @Test
    public void trackQueryOpensTrackOnTheMap() throws Exception {
        login("13800000001");
        LocusSearchActivity locus = start(LocusSearchActivity.class);
        click(locus, R.id.locus_hour);
        click(locus, R.id.btn_commit);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent track = nextStarted(TrackActivity.class);
        // The one-hour option gives a range of exactly 3,600,000 ms between the from and to
        // extras.
        assertEquals(3600 * 1000L, track.getLongExtra("to", 0) - track.getLongExtra("from", 0));
        int points = new JSONObject(track.getStringExtra("json")).getJSONArray("data").length();
        assertTrue(points >= 2);

        TrackActivity trackScreen = start(TrackActivity.class, track);
        assertEquals(points + 1, ((MapView) trackScreen.findViewById(R.id.bmapView)).getChildCount()); // + end pin

        // Custom range, picked as a user would: start now, end a year ago.
        click(locus, R.id.locus_zidingyi);
        // The start keeps the current year and the end moves one year back, so the start is later
        // than the end and the commit is refused.
        pickTime(locus, R.id.lay_starttime, 0);
        pickTime(locus, R.id.lay_endtime, -1);
        click(locus, R.id.btn_commit);
        assertEquals("开始时间不能大于截止时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmListPagesAndReportsFailure() {
        login("13800000001");
        AlarmActivity alarms = start(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("licensePlate", "苏A12345"));
        ListView list = (ListView) alarms.findViewById(android.R.id.list);
        // The first page holds 10 rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("苏A12345", ((TextView) first.findViewById(R.id.alarm_number)).getText().toString());
        assertEquals("超速报警", ((TextView) first.findViewById(R.id.alarm_result)).getText().toString());

        // Scrolled to the last row: the second (and last) page is appended.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling so the selection takes effect, the idle scroll state is passed straight to
        // the list's own listener, which asks for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 10 rows plus a second page of 4 make 14, so row 13 is the last one.
        waitFor(() -> list.getAdapter().getCount() == 14);
        View last = list.getAdapter().getView(13, null, list);
        assertEquals("紧急报警", ((TextView) last.findViewById(R.id.alarm_result)).getText().toString());

        // A request on the app's host queued just before a refresh on the tracking service, while the pool is busy.
        CountDownLatch busy = new CountDownLatch(1);
        // Queues twice the processor count of blocking tasks to fill the pool. Each task waits on
        // the latch for at most 20 seconds.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() * 2; i++) {
            ThreadPoolManager.getInstance().addTask(() -> { try { busy.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        }
        int[] status = new int[1];
        RequestBean profile = new RequestBean();
        profile.setRequestUrl("profile/new");
        profile.setContext(alarms);
        // The callback records the returned status, and the test expects 200 once the pool is
        // released.
        alarms.serverDataManager.getDataFromServerHttpGet(app.getString(R.string.host_url), profile, (s, o, j) -> status[0] = s, true);
        alarms.resumeData();
        // Releasing the latch frees the blocked tasks, so the two queued requests can run.
        busy.countDown();
        waitFor(() -> status[0] != 0);
        assertEquals(200, status[0]);

        // A vehicle without Beidou: the tracking service answers code 1.
        start(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtra("licensePlate", "苏A67890"));
        waitForToast("获取数据失败");
    }

    private LocationSearchBean location() {
        return Utility.getCurrentLocation(app);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the time picker of a field, moves its year (the first wheel) by yearDelta and confirms. */
    private void pickTime(LocusSearchActivity activity, int field, int yearDelta) {
        // Walks the popup's view tree in depth-first order. It shifts the first NumberPicker
        // found, then clicks every TextView that carries the confirm label.
        click(activity, field);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        List<View> views = new ArrayList<>();
        collect(popup.getContentView(), views);
        for (View v : views) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(((NumberPicker) v).getValue() + yearDelta);
                break;
            }
        }
        for (View v : views) {
            if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        // Confirming has to close the picker popup.
        assertFalse(popup.isShowing());
    }

    private static void collect(View v, List<View> out) {
        // Pre-order walk: each view is added before its children.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
