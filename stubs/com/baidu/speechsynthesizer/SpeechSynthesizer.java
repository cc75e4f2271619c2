// Stand-in for the old Baidu TTS engine: no audio; it records each text it would speak and runs the callbacks in order.
package com.baidu.speechsynthesizer;

import android.content.Context;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    private static final List<String> SPOKEN = new ArrayList<>();

    private final SpeechSynthesizerListener listener;
    private volatile boolean speaking;
    private volatile boolean paused;

    public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Every text spoken so far in this process, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    // No audio is produced, so the stream type and voice parameters have no effect.
    public void setAudioStreamType(int streamType) {
    }

    public void setParam(String key, String value) {
    }

    /** Returns 0 when the text is taken, else an error code (see SpeechError.errorDescription). */
    public int speak(String text) {
        if (text == null || text.isEmpty()) {
            return SpeechError.ERROR_TEXT_EMPTY;
        }
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
        if (listener == null) {
            return 0;
        }
        listener.onStartWorking(this);
        speaking = true;
        listener.onSpeechStart(this);
        listener.onSynthesizeFinish(this);
        speaking = false;
        listener.onSpeechFinish(this);
        return 0;
    }

    public void pause() {
        if (speaking && !paused) {
            paused = true;
            if (listener != null) {
                listener.onSpeechPause(this);
            }
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (listener != null) {
                listener.onSpeechResume(this);
            }
        }
    }
}
