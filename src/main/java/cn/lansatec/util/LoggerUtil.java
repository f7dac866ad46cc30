/*
 * Thin wrappers over android.util.Log: the one-argument forms log under the fixed tag Lansatec,
 * the two-argument forms under the given tag. Debug has only the default-tag form.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * 日志工具，不传 tag 时使用默认 tag。
 */
public class LoggerUtil {
    private static final String TAG = "Lansatec";

    private LoggerUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
