/*
 * Records from the microphone to an AMR file for as long as the button is held. ACTION_DOWN starts
 * a MediaRecorder, and ACTION_UP stops it and either hands the clip on or deletes it.
 * ACTION_CANCEL deletes the clip without a message. The recorder field alone shows whether a
 * recording is running: it is null before a press and after every finish or failure, so a stray UP
 * or CANCEL does nothing.
 */
package com.melnotix.mainmodule.wigdet;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold to record a voice clip, release to stop. A finished clip of at least one second is handed
 * to OnFinishedRecordListener with its path and length in ms.
 */
public class RecordButton extends Button {
    private static final String TAG = "RecordButton";
    /**
     * The shortest kept clip, in milliseconds.
     */
    private static final long MIN_TIME = 1000;

    private String savePath;
    private String audioPath;
    private MediaRecorder recorder;
    private long startTime;
    private OnFinishedRecordListener finishedListener;

    public RecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setSavePath(String dir) {
        this.savePath = dir;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                finishRecording(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(true);
                break;
            default:
                break;
        }
        // Always returning true keeps the later MOVE, UP and CANCEL events coming to this view.
        // super still runs so the button shows its pressed state.
        super.onTouchEvent(event);
        return true;
    }

    private void startRecording() {
        if (recorder != null) {
            // A second DOWN while a recording is running does not open another recorder.
            return;
        }
        File dir = new File(savePath == null ? getContext().getCacheDir().getPath() : savePath);
        dir.mkdirs();
        // With no save path set, files go to the app cache directory. Each file is named by its
        // start time in ms, so every press writes a new file.
        audioPath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs its calls in this order: source, then format, then encoder and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            Log.e(TAG, "start recording failed", e);
            // Any failure sets recorder back to null, so the next press can try again.
            releaseRecorder();
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishRecording(boolean cancel) {
        if (recorder == null) {
            return;
        }
        // The time is taken before stop, so the length runs from press to release.
        long time = System.currentTimeMillis() - startTime;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            ok = false;
        }
        releaseRecorder();
        setText("按住 说话");
        // Example: an 800 ms hold is under MIN_TIME, so the file is deleted and the too-short
        // toast shows. A cancelled touch deletes the file without a toast.
        if (cancel || !ok || time < MIN_TIME) {
            new File(audioPath).delete();
            if (!cancel) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(audioPath, time);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long time);
    }
}
