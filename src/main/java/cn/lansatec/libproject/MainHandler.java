/*
 * A Handler tied to the main looper, whichever thread creates it, so its messages run there.
 */
package cn.lansatec.libproject;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler extends Handler {
    public MainHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
