/*
 * Two static wrappers that pass tag and message straight to Log.w and Log.e.
 */
package cn.lansatec.util;

import android.util.Log;

/**
 * 日志输出，W 为警告级别，E 为错误级别。
 */
public class Logs {
    private Logs() {
    }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
