/*
 * Foreground service that speaks incoming text with the Baidu SpeechSynthesizer and pauses speech
 * during phone calls. onCreate creates the synthesizer with this class as its listener, then
 * registers a receiver for two actions. One action fetches an event by id over HTTP and speaks a
 * phrase built from it; the other queues the flag text through Handler h. The handler starts a new
 * utterance only while isFinished is true and otherwise retries every 100 ms, and the synthesizer
 * callbacks set the flag back. onDestroy unregisters the receiver and call listener, then starts
 * the service again.
 */
package com.melnotix.mainmodule.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.HYHParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.loggerUtils;

import java.util.LinkedHashMap;

/**
 * 作用：语音播报服务
 */
public class VoiceplayService extends BaseService implements SpeechSynthesizerListener {
    /**
     * Gate between the main-thread handler and the speech worker: false from the moment an
     * utterance goes to run1 until a finish or error callback, or a failed speak call, sets it
     * true; volatile because the worker thread also writes it.
     */
    private volatile boolean isFinished = true;
    /**
     * Hand-off slot: the handler writes it just before starting run1, which reads it.
     */
    private String text = "";
    private BaseApplication ap;

    // 文本模型文件路径 (离线引擎使用)
    private static final String TEXT_FILENAME = "/sdcard/baiduTTS" + "/" +
            "bd_etts_text.dat";

    // 声学模型文件路径 (离线引擎使用)
    private static final String MODEL_FILENAME = "/sdcard/baiduTTS" + "/" +
            "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";

    private static final String TEMP_DIR = "/sdcard/baiduTTS";
    /**
     * 合成对象.
     */
    private SpeechSynthesizer speechSynthesizer;
    private final MyPhoneListener phoneListener = new MyPhoneListener();

    @Override
    public void onCreate() {
        super.onCreate();

        ap = BaseApplication.getInstance();
        // Foreground status with notification id 1; on Android O and later this also meets the
        // rule that a service started through startForegroundService must call startForeground,
        // which the restart in onDestroy depends on.
        startForeground(1, new Notification());
        speechSynthesizer = new com.baidu.speechsynthesizer.SpeechSynthesizer(
                getApplicationContext(), "holder", this);
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 音频流类型：音乐
        speechSynthesizer.setAudioStreamType(3);

        registerBroadcastReceiver();

        // A failure here is only printed, and speech then plays on without pausing for calls.
        try {
            ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.inthub.wuliubaodriver.view.service_hyh");
        filter.addAction("com.inthub.wuliubaodriver.view.activity.main.bobaoyin");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added in registerBroadcastReceiver are delivered here; the hyh
            // action carries the event id in KEY_ID, and the other carries the text to speak in
            // flag, as sent by CustomReceiver.
            if (intent.getAction().equals("com.inthub.wuliubaodriver.view.service_hyh")) {
                getHYH(intent.getStringExtra("KEY_ID"));
            }
            else if (intent.getAction().equals("com.inthub.wuliubaodriver.view.activity.main.bobaoyin")) {
                h.sendMessage(h.obtainMessage(1, intent.getStringExtra("flag")));
            }
        }
    };

    public VoiceplayService() {
    }

    @Override
    public void onBufferProgressChanged(SpeechSynthesizer arg0, int arg1) {
    }

    @Override
    public void onCancel(SpeechSynthesizer arg0) {
    }

    @Override
    public void onError(SpeechSynthesizer arg0, SpeechError arg1) {
        isFinished = true;
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * which is the main thread when the system creates it; all queueing of flag text therefore
     * runs there.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (isFinished) {
                    text = (String) msg.obj;
                    isFinished = false;
                    new Thread(run1).start();
                }
                else {
                    System.out.println("Handler : 3");
                    // When busy, the same text is posted again after 100 ms, so each waiting text
                    // keeps retrying until isFinished is true; with several waiting, whichever
                    // retry runs first after the flag opens is spoken, not necessarily the
                    // earliest.
                    h.sendMessageDelayed(h.obtainMessage(1, msg.obj), 100);
                }
            }
        };
    };

    Runnable run1 = new Runnable() {

        @Override
        public void run() {
            setParams();
            int result = speechSynthesizer.speak(text);
            // A non-zero result means speak did not start, so the gate is reopened here; otherwise
            // queued texts would keep retrying.
            if (result != 0) {
                isFinished = true;
                loggerUtils.I("wshy", "开始合成器失败：" + errorCodeAndDescription(result));
            }
        }
    };


    @Override
    public void onNewDataArrive(SpeechSynthesizer arg0, byte[] arg1, boolean arg2) {
    }

    @Override
    public void onSpeechFinish(SpeechSynthesizer arg0) {
        isFinished = true;
    }

    @Override
    public void onSpeechPause(SpeechSynthesizer arg0) {

    }

    @Override
    public void onSpeechProgressChanged(SpeechSynthesizer arg0, int arg1) {

    }

    @Override
    public void onSpeechResume(SpeechSynthesizer arg0) {

    }

    @Override
    public void onSpeechStart(SpeechSynthesizer arg0) {
        isFinished = false;
    }

    @Override
    public void onStartWorking(SpeechSynthesizer arg0) {
    }

    @Override
    public void onSynthesizeFinish(SpeechSynthesizer arg0) {
        isFinished = true;
    }

    /**
     * Called before every speak, on the worker thread, so each utterance is spoken with these
     * values.
     */
    private void setParams() {
        speechSynthesizer.setParam("per", "0");
        speechSynthesizer.setParam("vol", "5");// 设置音量
        speechSynthesizer.setParam("spd", "5");// 设置朗读速度
        speechSynthesizer.setParam("pit", "5");// 设置合成音调
        speechSynthesizer.setParam("aue", "1");
        speechSynthesizer.setParam("rate", "4");
    }

    /**
     * For example, result 5 is logged as the library's description for 5 followed by "(5)".
     */
    private String errorCodeAndDescription(int error) {
        return com.baidu.speechsynthesizer.publicutility.SpeechError.errorDescription(error) + "(" + error + ")";
    }

    private void getHYH(final String id) {
        try {
            RequestBean bean = new RequestBean();
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("id", id);
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("pool/event");
            bean.setNeedEncrypting(false);
            bean.setParseClass(HYHParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<HYHParserBean>() {
                @Override
                public void processData(int httpCode, HYHParserBean entity, String msg) {
                    // Any status other than 200, a null entity or a missing location ends here
                    // with nothing saved or spoken.
                    if (httpCode == 200) {
                        if (entity != null && entity.getLocation() != null) {
                            // Coordinates are turned into Strings by concatenating them with an
                            // empty string, and objectid is set to the requested id before the
                            // entity is saved.
                            entity.setLat(entity.getLocation().getLat() + "");
                            entity.setObjectid(id);
                            entity.setLng(entity.getLocation().getLng() + "");
                            ap.db.save(entity);
                            if ("custom".equals(entity.getType())) {
                                hyhContent = entity.getText();
                            }
                            else {
                                // Non-custom types are looked up in ComParams.hyh_type; with no
                                // entry the value is null, and the concatenation below inserts the
                                // text "null".
                                hyhContent = ComParams.hyh_type.get(entity.getType());
                            }
                            final String text = "车主" + entity.getPlateNumber() + "大吼一声" + hyhContent;

                            // This path speaks on its own thread without checking or setting
                            // isFinished, so it can start while a queued flag utterance is still
                            // playing.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    setParams();
                                    int result = speechSynthesizer.speak(text);
                                    if (result != 0) {
                                        loggerUtils.I("wshy", "开始合成器失败：" + errorCodeAndDescription(result));
                                    }
                                }
                            });
                            t.start();
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // After cleanup the service starts itself again; on O and later it uses
        // startForegroundService, which the startForeground call in the new instance's onCreate
        // satisfies.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, VoiceplayService.class));
        }
        else {
            startService(new Intent(this, VoiceplayService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming flags are overwritten before being passed to super, and the return value
        // comes from Service's default implementation.
        flags = START_FLAG_REDELIVERY;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Written by the HTTP callback in getHYH just before it builds the phrase.
     */
    String hyhContent = "";

    /**
     * 电话拦截监听
     */
    private final class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Ringing pauses and idle resumes, while off-hook does nothing, so speech paused
                // at ringing stays paused through the call; resume is called on every idle report,
                // whether or not speech was paused.
                case TelephonyManager.CALL_STATE_IDLE: //挂断
                    callIsDown();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //通话
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //响铃
                    callIsComing();
                    break;
            }
        }
    }


    /**
     * 打电话时，暂停语音合成播放
     */
    public void callIsComing() {
        // The null check covers calls made before onCreate has created the synthesizer.
        if (speechSynthesizer != null) {
            speechSynthesizer.pause();
        }
    }

    /**
     * 通话结束，语音合成播放恢复
     */
    public void callIsDown() {
        if (speechSynthesizer != null) {
            speechSynthesizer.resume();
        }
    }
}
