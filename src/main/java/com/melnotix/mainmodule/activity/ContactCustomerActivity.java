/*
 * Records a spoken feedback clip, uploads the audio file, then posts the returned server path to
 * the "feedback" endpoint. A clip comes either from the RecordButton, whose finish listener hands
 * over a file path, or from a press-and-hold touch handler that drives a MediaRecorder and stops
 * itself after 30 seconds. Both routes end in uploadVoice, which uploads on a worker thread and
 * sends the result as a what=1 message to the main-thread handler. That handler stores the path
 * and calls dosub. Leaving through back() deletes the files in the upload directory.
 */
package com.melnotix.mainmodule.activity;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.helper.TipHelper;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.FileUtil;
import com.melnotix.mainmodule.utils.NetUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.RecordButton;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactCustomerActivity extends BaseActivity implements View.OnTouchListener {
    private FrameLayout lin_complaint_record;
    private MediaRecorder recorder;
    /**
     * Local file that uploadVoice sends, set by the RecordButton listener or by initRecorder,
     * whichever ran last.
     */
    private String complaint_temp_voiceFilePath;
    private RecordButton iv_complaint_record_up;
    private boolean recordTag = false;//是否录音
    private Handler handler_record = null;//录音监听
    private Runnable runnable_record = null;
    /**
     * Server path returned by the upload, sent as attachmentFile1.
     */
    private String complaint_voiceFilePath;

    @Override
    public int viewById() {
        return R.layout.activity_contact_customer;
    }

    @Override
    protected void initView() {
        iv_complaint_record_up = (RecordButton) $(R.id.complaint_record_up);

    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("我要反馈");
        // The same directory that back() clears on exit.
        String savePath = Environment.getExternalStorageDirectory().getPath() + "/WuliubaoDriver/upload";
        iv_complaint_record_up.setSavePath(savePath);
        iv_complaint_record_up.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long time) {
                System.out.println("audioPath : " + audioPath);

                complaint_temp_voiceFilePath = audioPath;
                uploadVoice();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.complaint_record) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下启动
                TipHelper.Vibrate(ContactCustomerActivity.this, 50);
                iv_complaint_record_up.setVisibility(View.GONE);
                initRecorder();
                startRecorder();
                showProgressDialog("正在录音，抬起停止...30秒后自动关闭");
                //30秒后自动停止录音
                handler_record = new Handler();
                runnable_record = new Runnable() {
                    public void run() {
                        recordTag = true;
                        dorecord();
                    }
                };
                // 30000 ms is the 30 seconds named in the dialog text.
                handler_record.postDelayed(runnable_record, 30000);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//抬起结束
                //移除监听
                handler_record.removeCallbacks(runnable_record);
                recordTag = true;
                dorecord();
            }
        }
        return true;
    }

    /**
     * The attachment is sent as an empty string when no upload path was stored. On a non-200 code
     * not handled by judgeStatusCode, the server's error text is shown.
     */
    private void dosub() {
        //反馈提交
        RequestBean request = new RequestBean();
        JSONObject object = new JSONObject();

        try {
            object.put("attachmentFile1", complaint_voiceFilePath == null ? "" : complaint_voiceFilePath);
            request.setRequestJson(object.toString());
            request.setContext(this);
            request.setRequestUrl("feedback");
            request.setNeedEncrypting(false);
            request.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(request, new DataCallback<RequestBean>() {

                @Override
                public void processData(int statusCode, RequestBean result, String strErrorInfo) {
                    if (statusCode == 200) {
                        toast("谢谢您的建议！");
                    } else if (Utility.judgeStatusCode(ContactCustomerActivity.this, statusCode, strErrorInfo) == false) {
                        toast(strErrorInfo);
                    }
                }

            }, false);


        } catch (JSONException e) {
            loggerUtils.E(TAG, e);
        }

    }

    /**
     * Stops recording and restores the button. The upload that stopRecorder starts submits.
     */
    private void dorecord() {
        if (!recordTag) {
            return;
        } else {
            stopRecorder();
            iv_complaint_record_up.setVisibility(View.VISIBLE);
        }

    }


    protected void stopRecorder() {
        dismissProgressDialog();

        // The null check turns a second stop, from the timeout and then the release, into a no-op.
        if (recorder != null) {
            boolean recorded = true;
            try {
                recorder.stop(); // stop recording
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded, as after a short press or a failed start
                recorded = false;
            }
            // Release and null run whether or not stop succeeded, so the next press builds a fresh
            // recorder.
            recorder.release();
            recorder = null;
            if (recorded) {
                uploadVoice();//上传语音
            }
        }
    }


    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views. A
     * null or empty path counts as a failed upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {

            String voiceFilePath = null;//默认返回结果为空
            if (null != msg.obj) {
                voiceFilePath = String.valueOf(msg.obj);//转换成字符串类型
            }
            if (msg.what == 1) {//上传语音完成后的回调
                if (Utility.isNotNull(voiceFilePath)) {//上传文件成功
                    complaint_voiceFilePath = voiceFilePath;
                    dosub();
                } else {//上传失败
                    toast("上传语音失败，请稍后重试");
                }
            }
        }

        ;
    };


    private void uploadVoice() {
        // The finally block always posts a message, so the screen gets an answer even when the
        // upload throws, with a null path meaning failure.
        new Thread() {
            public void run() {
                super.run();
                String voiceFilePath = null;
                try {
                    // The path is read when the thread runs, not when uploadVoice is called.
                    voiceFilePath = NetUtil.getFromCipherConnection(ContactCustomerActivity.this, complaint_temp_voiceFilePath);
                    Log.i("NetUtil", voiceFilePath);
                } catch (Exception e) {
                    loggerUtils.E("NetUtil", e);
                } finally {
                    Message m = handler.obtainMessage();
                    m.obj = voiceFilePath;
                    m.what = 1;
                    handler.sendMessage(m);//返回处理结果
                }
            }

        }.start();
    }


    private void startRecorder() {
        // MediaRecorder must be prepared before start. A failure here is only printed, leaving the
        // recorder unstarted, so the later stop throws and stopRecorder skips the upload.
        try {
            recorder.prepare();
            recorder.start(); // 开始录制
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


    private void initRecorder() {
        String complaint_temp_filepath = Environment.getExternalStorageDirectory().getPath() + "/WuliubaoDriver/upload/";
        File out = new File(complaint_temp_filepath);
        out.mkdirs();
        // Every recording overwrites the same upload.amr file.
        complaint_temp_voiceFilePath = complaint_temp_filepath + "upload.amr";
        System.out.println("complaint_temp_voiceFilePath-----" + complaint_temp_voiceFilePath);
        recorder = new MediaRecorder();
        // MediaRecorder needs the source set before the format, and the format before the encoder.
        // This gives AMR-NB audio in a 3GP container.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//麦克风
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(complaint_temp_voiceFilePath);
        maxRecord(ContactCustomerActivity.this);
    }


    @Override
    protected void back() {
        // Deletes the files in the directory FileUtil resolves for /WuliubaoDriver/upload/ before
        // leaving.
        Utility.deleteFilesOfDir(FileUtil.getFilePath(this, "/WuliubaoDriver/upload/"));//退出时删除文件--录制资源文件
        super.back();
    }

}
