/*
 * Queues voice clips and plays them one at a time, optionally preceded by a bundled notice tone.
 * addRequest appends to the shared waiting queue and notifies syncToken. The worker thread started
 * in the constructor takes the head whenever no clip is in progress, moves it to runningQueue,
 * increments currentNum and calls doPlay, which plays on a thread of its own. The completion and
 * error listeners release each MediaPlayer and call allowNextReq, which frees the slot so the
 * worker can take the next clip. A phone listener stops playback when a call rings and restarts
 * the queue when the line goes idle, using a persisted in-call flag that the worker reads on each
 * pass.
 */
package com.melnotix.mainmodule.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.response.VoiceBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.Vector;

public class RealtimePlayHelper{
	private static final String TAG = "RealtimePlayHelper";
    /**
     * Loop condition of the worker thread; the loop keeps running for as long as this is true.
     */
    private boolean isRun = true;
	private Context context;
    private MediaPlayer prefixMP,currentMP;//播放前缀提示音，和语音
    /**
     * Single instance, created lazily by getInstance, so only one worker thread and one phone
     * listener exist.
     */
    private static RealtimePlayHelper realtimeHelper = null;
    /**
     * Clips in arrival order; the worker always takes index 0, so playback is first in, first out.
     */
    private static Vector<VoiceBean> waitingQueue = new Vector<VoiceBean>();//等待播放的队列
    private static Vector<VoiceBean> runningQueue  = new Vector<VoiceBean>();//正在播放的队列
	/**
	 * Monitor the idle worker waits on; addRequest and the idle call state notify it.
	 */
	private Object syncToken = new Object();
    /**
     * Volatile because the worker writes it while the playback thread and the player and phone
     * callbacks read it.
     */
    private volatile VoiceBean currentVoice;
    /**
     * The worker starts a new clip only while this is below 1, so clips never overlap.
     */
    private volatile int currentNum = 0; //正在播放的数目

    private RealtimePlayHelper(Context context) {
        this.context = context;
        // Registered once, because the constructor runs only through getInstance.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        telManager.listen(new MyPhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on syncToken while the queue is empty or a call is active; otherwise
                // polls once a second. addRequest and the end of a call notify syncToken.
                while(isRun)
                    try {
                        // 队列为空或正在通话时等待唤醒
                        if (null == waitingQueue || waitingQueue.isEmpty() ||
                                Utility.getBooleanFromLightDB(context,"SP_MAIN_IN_PHONE",false)) {
                            synchronized (syncToken) {
                                Log.w(TAG, "syncToken.wait()");
                                syncToken.wait();
                            }
                        }else{
                            // While a clip is still playing this check fails, the queue is left as
                            // it is, and the loop sleeps and tries again a second later.
                            if (currentNum < 1 && waitingQueue != null && !waitingQueue.isEmpty()){
                                Log.w(TAG, "waitingQueue.size()---->" + waitingQueue.size());
                                // Reads the head first and then removes it; both calls act on
                                // index 0, so the clip that is played is the one taken off the
                                // queue.
                                currentVoice = waitingQueue.get(0);
                                waitingQueue.remove(0);
                                Log.e(TAG, "start " + currentVoice);
                                if(currentVoice != null){
                                    currentNum++;
                                    runningQueue.add(currentVoice);//正在执行的队列添加该vo
                                    // doPlay returns at once because playback runs on another
                                    // thread, so the worker goes straight on to its one-second
                                    // sleep.
                                    doPlay();
                                }
                            }
                            Log.w(TAG, "Sleep 1 second...");
                            Thread.sleep(1*1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }).start();
    }
    /**
     * Synchronized so that concurrent first calls build one instance; storing the application
     * context keeps the long-lived singleton from holding on to a caller's Activity.
     */
    public static  synchronized  RealtimePlayHelper getInstance(Context context){
        if (null == realtimeHelper){
            realtimeHelper = new RealtimePlayHelper(context.getApplicationContext());
        }
        return  realtimeHelper;
    }

    /**
     * A null voiceBean throws at getVoiceName in the log line, before add, and the exception is
     * caught, so nothing is queued.
     */
    public void addRequest(VoiceBean voiceBean) {
        try {
            Log.i("SyncImageLoader", "judge queue not contains url and add to queue =======> " + voiceBean.getVoiceName());
            waitingQueue.add(voiceBean);
            synchronized (syncToken) {
                Log.w("SyncImageLoader", "syncToken.wait()");
                syncToken.notify();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Every path that ends without starting a player (null voice, a name Utility.isNotNull
     * rejects, or any exception) calls allowNextReq so the slot is not held for ever.
     */
    public void doPlay(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(currentVoice != null){
                        if (currentVoice.isNeedPrefix()) { //如果需要播放前缀的提示音
                            prefixMP = MediaPlayer.create(context, R.raw.realtime_notice);
                            prefixMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//前缀播放完毕，播放语音
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // The field is cleared before release so the ringing handler
                                    // does not call isPlaying on a released player.
                                    prefixMP = null;
                                    mediaPlayer.release();
                                    try {
                                        if(Utility.isNotNull(currentVoice.getVoiceName())){
                                            setCurrentPlayMP();
                                            currentMP.start();
                                        }else{
                                            allowNextReq(currentVoice);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "doPlay  Exception " + e.getMessage());
                                        allowNextReq(currentVoice);
                                    }

                                }
                            });
                            prefixMP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not also call the completion listener, which would
                                    // release the player a second time.
                                    prefixMP = null;
                                    mediaPlayer.release();
                                    allowNextReq(currentVoice);
                                    return true;
                                }
                            });
                            prefixMP.start();
                        } else {
                            if(Utility.isNotNull(currentVoice.getVoiceName())){
                                setCurrentPlayMP();
                                currentMP.start();
                            }else{
                                allowNextReq(currentVoice);
                            }

                        }
                    }else{
                        allowNextReq(currentVoice);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doPlay  Exception " + e.getMessage());
                    allowNextReq(currentVoice);
                }
            }
        }).start();

    }
    /**
     * 允许下次执行、
     */
    private void allowNextReq(VoiceBean voiceBean) {
        // Decrements only when the clip was still in runningQueue, so when a clip is released
        // twice, for example by its own listener and again when a call ends, currentNum drops by
        // one, not two.
        if (runningQueue.remove(voiceBean)){
            currentNum--;
        }
    }

    //设置当前要播放的声音
    private void setCurrentPlayMP(){
        // A local clip uses its name directly as the URI, and a remote clip joins the name to a
        // fixed server prefix. MediaPlayer.create returns null on failure; the next line then
        // throws, and both callers catch it and call allowNextReq.
        currentMP = MediaPlayer.create(context, Uri.parse((currentVoice.isLocal() ? currentVoice.getVoiceName() : "http://files.example/file/" + currentVoice.getVoiceName())));
        currentMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Cleared for the same reason as prefixMP: the ringing handler must not touch a
                // released player.
                currentMP = null;
                mediaPlayer.release();
                allowNextReq(currentVoice);
            }
        });
        //异常处理
        currentMP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                currentMP = null;
                mediaPlayer.release();
                allowNextReq(currentVoice);
                return true;
            }
        });
    }

    // 电话状态监听，来电时中断播放
    private final class MyPhoneListener extends PhoneStateListener {

        /**
         * Ringing sets the in-call flag, so the worker waits, and stops whichever player is
         * playing. Idle clears the flag, frees the slot of a clip the call stopped and wakes the
         * worker.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            // States other than idle and ringing, including off-hook, leave everything unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
                    Utility.saveBooleanToLightDB(context,"SP_MAIN_IN_PHONE",false);
                    if (currentVoice != null){
                        allowNextReq(currentVoice);
                    }
                    synchronized (syncToken) {
                        syncToken.notify();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电响铃
                    Utility.saveBooleanToLightDB(context,"SP_MAIN_IN_PHONE",true);
                    // The tone is checked first because the clip player is created only after the
                    // tone finishes, so at most one of the two is playing.
                    if(prefixMP != null && prefixMP.isPlaying()){
                        prefixMP.stop();
                    }else{
                        if(currentMP != null && currentMP.isPlaying()){
                            currentMP.stop();
                        }
                    }
                    break;
            }
        }
    }
}
