// Stand-in for the old Baidu TTS error type and its code descriptions.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
    /** speak() was given no text. */
    public static final int ERROR_TEXT_EMPTY = 1;

    public final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    public static String errorDescription(int code) {
        switch (code) {
            case 0:
                return "成功";
            case ERROR_TEXT_EMPTY:
                return "文本为空";
            default:
                return "未知错误";
        }
    }
}
