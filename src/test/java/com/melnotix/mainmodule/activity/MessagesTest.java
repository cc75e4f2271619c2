/*
 * Drives the app's messaging features end to end: a key/value content provider, the message center
 * list, push messages that are stored and spoken, the voice service's broadcast texts, queued
 * voice clips with call handling, and in-app broadcasts. Each test signs in or starts screens
 * through the base class, then waits on the visible result, the spoken-text log of the speech
 * synthesizer or the shadow media players. The clip tests share one helper instance per
 * application and steer it only through queued requests and telephony call states.
 */
package com.melnotix.mainmodule.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnotix.mainmodule.AppTestBase;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.helper.RealtimePlayHelper;
import com.melnotix.mainmodule.response.RecommendVo;
import com.melnotix.mainmodule.response.VoiceBean;
import com.melnotix.mainmodule.service.VoiceplayService;
import com.melnotix.mainmodule.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The key/value provider, the message center, push, spoken broadcasts, voice clips and in-app broadcasts. */
public class MessagesTest extends AppTestBase {
    /**
     * Table path the provider accepts; inserted rows come back as this URI plus "/" and a row id.
     */
    private static final Uri LIGHT = Uri.parse("content://com.melnotix.mainmodule.provider/table_light");

    /**
     * Renders each adapter row with no recycled view and keeps only rows whose message line is
     * visible, as "title|message"; a row titled 新货源 with message 南京到上海 becomes "新货源|南京到上海".
     */
    private static List<String> rows(MessageCenterActivity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            if (row.findViewById(R.id.line_message).getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_message)).getText());
            }
        }
        return out;
    }

    @Test
    public void providerStoresKeyValuesAndRejectsOtherPaths() {
        // Round-trips one key through insert, read, update and delete, then checks that paths
        // outside the light table fail with distinct exceptions.
        ContentResolver cr = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("light_key", "K");
        v.put("light_value_string", "V");
        assertTrue(cr.insert(LIGHT, v).toString().startsWith(LIGHT + "/"));
        assertEquals("V", Utility.getStringFromLightDB(app, "K"));
        v.put("light_value_string", "W");
        assertEquals(1, cr.update(LIGHT, v, "light_key=?", new String[]{"K"}));
        try (Cursor c = cr.query(LIGHT, null, "light_key=?", new String[]{"K"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("W", c.getString(c.getColumnIndex("light_value_string")));
        }
        assertEquals(1, cr.delete(LIGHT, "light_key=?", new String[]{"K"}));
        // After the delete the helper reports a missing key as an empty string, not null.
        assertEquals("", Utility.getStringFromLightDB(app, "K"));

        // Insert and query on an unknown path fail differently: insert raises SQLException, query
        // raises IllegalArgumentException, each naming the URI.
        Uri other = Uri.parse("content://com.melnotix.mainmodule.provider/other");
        try {
            cr.insert(other, v);
            fail();
        } catch (SQLException e) {
            assertEquals("Failed to insert row into the " + other, e.getMessage());
        }
        try {
            cr.query(other, null, null, null, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown URI " + other, e.getMessage());
        }
    }

    @Test
    public void messageCenterListsTheAccountsRecentMessages() {
        login("13800000001");
        MessageCenterActivity empty = start(MessageCenterActivity.class);
        // With no stored messages for the account the list shows the empty-data view instead of
        // rows.
        waitFor(() -> empty.findViewById(R.id.empty_data).getVisibility() == View.VISIBLE);

        // 24*3600 is 86,400 in int, and multiplying by 1000L makes the day 86,400,000 ms as a
        // long, so 50 * day (4,320,000,000) does not overflow int.
        long day = 24 * 3600 * 1000L;
        RecommendVo old = message("13800000001", "旧消息", "五十天前", System.currentTimeMillis() - 50 * day);
        message("13800000001", "新货源", "南京到上海", System.currentTimeMillis() - day);
        message("13800000001", "", "无标题", System.currentTimeMillis());
        message("13800000005", "别人的", "不显示", System.currentTimeMillis());
        // Of the four stored messages only the one-day-old titled message of this account is
        // shown: the 50-day-old one, the untitled one and the other account's one are all absent.
        MessageCenterActivity center = start(MessageCenterActivity.class);
        waitFor(() -> !rows(center).isEmpty());
        assertEquals(Collections.singletonList("新货源|南京到上海"), rows(center));
        // Opening the center also deletes the 50-day-old message from the database, not just hides
        // it.
        assertTrue(BaseApplication.getInstance().db.findAllByWhere(RecommendVo.class, "title='" + old.getTitle() + "'").isEmpty());

        // a message that comes while the list is open shows after a pull
        message("13800000001", "运单提醒", "请及时签收", System.currentTimeMillis());
        ((PullToRefreshListView) center.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
        // The refresh reloads from the database; the newly saved message appears first, ahead of
        // the older one.
        waitFor(() -> rows(center).size() == 2);
        assertEquals("运单提醒|请及时签收", rows(center).get(0));

        // a permission request that is cancelled answers with no results
        center.onRequestPermissionsResult(10023, new String[0], new int[0]);
        // An empty result array counts as a refused call permission, so the screen asks for it by
        // toast.
        waitForToast("请同意打电话权限");
    }

    /**
     * Saves one message row for the given account and returns it so the caller can query it back.
     */
    private static RecommendVo message(String phone, String title, String msg, long time) {
        RecommendVo vo = new RecommendVo();
        vo.setMessage_phone(phone);
        vo.setTitle(title);
        vo.setMsg(msg);
        vo.setTime(time);
        BaseApplication.getInstance().db.save(vo);
        return vo;
    }

    @Test
    public void pushMessageIsStoredShownAndSpoken() {
        login("13800000001");
        // The voice service must be running before the push arrives, or nothing would be spoken.
        Robolectric.setupService(VoiceplayService.class);
        // Android makes a manifest receiver when a broadcast comes, after the application's onCreate;
        // Robolectric made it before, so it holds the previous test's application
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(CloudPushService.ACTION_MESSAGE))) {
            // Points the receiver's "ap" field at the current application so it stores into this
            // test's database.
            ReflectionHelpers.setField(r, "ap", BaseApplication.getInstance());
        }
        Map<String, String> extras = new HashMap<>();
        extras.put("objectid", "501");
        // Sending to an account that is not signed in returns false and stores nothing.
        assertFalse(PushServiceFactory.getCloudPushService().sendMessage("13800000005", "新货源", "别人的", extras));
        assertTrue(PushServiceFactory.getCloudPushService().sendMessage("13800000001", "新货源", "南京到上海，钢材30吨", extras));

        // The spoken text is the fixed prefix 真好运实时， followed by the message body.
        waitFor(() -> SpeechSynthesizer.getSpokenTexts().contains("真好运实时，南京到上海，钢材30吨"));
        // the offer row of the 抢单 queue gets the offer's JSON from the server
        waitFor(() -> {
            // The objectid extra becomes the row's objectid; the row counts only once its JSON
            // from the server has arrived.
            List<RecommendVo> q = BaseApplication.getInstance().db.findAllByWhere(RecommendVo.class, "phone='13800000001' and objectid='501'");
            return q.size() == 1 && q.get(0).getJson() != null && q.get(0).getJson().contains("W202401160028");
        });
        MessageCenterActivity center = start(MessageCenterActivity.class);
        waitFor(() -> !rows(center).isEmpty());
        assertEquals(Collections.singletonList("新货源|南京到上海，钢材30吨"), rows(center));
    }

    @Test
    public void voiceServiceSpeaksBroadcastTextsAndRoadEvents() {
        login("13800000001");
        Robolectric.setupService(VoiceplayService.class);
        // Text in the "flag" extra is spoken as it is.
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.activity.main.bobaoyin").putExtra("flag", "测试播报"));
        waitFor(() -> SpeechSynthesizer.getSpokenTexts().contains("测试播报"));
        // A KEY_ID broadcast makes the service fetch that road event and speak the owner's plate
        // plus the event text; ids 42 and 44 give two different events.
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.service_hyh").putExtra("KEY_ID", "42"));
        waitFor(() -> SpeechSynthesizer.getSpokenTexts().contains("车主苏A54321大吼一声好堵"));
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.service_hyh").putExtra("KEY_ID", "44"));
        waitFor(() -> SpeechSynthesizer.getSpokenTexts().contains("车主皖A20001大吼一声前方施工，请绕行"));
        // two texts that come together are both spoken
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.activity.main.bobaoyin").putExtra("flag", "第一条"));
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.activity.main.bobaoyin").putExtra("flag", "第二条"));
        // Two broadcasts sent back to back must both be spoken; containsAll checks neither
        // replaced the other.
        waitFor(() -> SpeechSynthesizer.getSpokenTexts().containsAll(Arrays.asList("第一条", "第二条")));
    }

    @Test
    public void queuedClipsPlayOneAfterAnother() throws Exception {
        // Synchronized because the create listener may add players off the test thread while
        // waitFor reads the list.
        final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
        String[] clips = new String[2];
        for (int k = 0; k < 2; k++) {
            File f = new File(app.getFilesDir(), "clip" + k + ".amr");
            f.createNewFile();
            clips[k] = Uri.fromFile(f).toString();
            // Registers each empty file with a 500 ms duration and no preparation delay, so a clip
            // plays to its end on its own.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clips[k])), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Records each new player in creation order, so index k is the k-th clip that actually
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RealtimePlayHelper helper = RealtimePlayHelper.getInstance(app);
        helper.addRequest(new VoiceBean(false, true, clips[0]));
        helper.addRequest(new VoiceBean(false, true, ""));
        // Three requests, but the empty-named one creates no player, so only two players ever
        // appear.
        helper.addRequest(new VoiceBean(false, true, clips[1]));
        // the second clip starts once the first has played to its end; the clip without a name is skipped
        waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        // The first player has ended by the time the second starts, so clips never overlap.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(DataSource.toDataSource(app, Uri.parse(clips[0])), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(app, Uri.parse(clips[1])), players.get(1).getDataSource());

        // a notice tone that fails ends its clip: the voice does not start after the error
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A notice-tone request; the provider now gives every source 500 ms info, including the
        // tone the helper opens itself.
        helper.addRequest(new VoiceBean(true, true, clips[0]));
        waitFor(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
        players.get(2).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // After the tone's error no further player is created for the voice part of that request.
        assertEquals(3, players.size());
    }

    @Test
    public void clipsQueuedDuringACallPlayOneByOneOnceItEnds() throws Exception {
        final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
        File f = new File(app.getFilesDir(), "clip.amr");
        f.createNewFile();
        String clip = Uri.fromFile(f).toString();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RealtimePlayHelper helper = RealtimePlayHelper.getInstance(app);
        // Reads the helper's own context so the shadow is the TelephonyManager whose call state
        // the helper observes.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) ((Context) ReflectionHelpers.getField(helper, "context")).getSystemService(Context.TELEPHONY_SERVICE));
        helper.addRequest(new VoiceBean(false, true, clip));
        // One clip played to END first, so the worker has finished a request before any call
        // happens.
        waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.END);

        // a call after the clip has ended, then a call during which two clips come
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ring that ends while nothing is queued must leave the helper ready for later clips.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        Thread.sleep(1200); // the worker has gone back to waiting for clips
        // Both clips are queued while the phone is ringing.
        helper.addRequest(new VoiceBean(false, true, clip));
        helper.addRequest(new VoiceBean(false, true, clip));
        // When the call goes idle the first queued clip starts.
        Thread.sleep(300);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Thread.sleep(2500); // the main looper stands still, so the first clip cannot end meanwhile
        // Still two players: the second queued clip waits for the first to end rather than
        // starting during the call's aftermath.
        assertEquals(2, players.size());
        // Once the first queued clip ends, the second plays to its end as a third player.
        waitFor(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void inAppBroadcastsCloseTheTabsAndFillTheCode() {
        MainActivity main = login("13800000001");
        // The logout broadcast finishes the main screen.
        app.sendBroadcast(new Intent(MainActivity.ACTION_LOGINOUT));
        waitFor(main::isFinishing);

        RegisterActivity register = start(RegisterActivity.class);
        // The sms broadcast's "sms" extra is put into the code field of the open register screen.
        app.sendBroadcast(new Intent("com.inthub.wuliubaodriver.sms_receive").putExtra("sms", "246810"));
        waitFor(() -> "246810".equals(((EditText) register.findViewById(R.id.register_code)).getText().toString()));
    }
}
