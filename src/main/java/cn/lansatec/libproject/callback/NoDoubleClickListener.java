/*
 * Runs onNoDoubleClick for the first click and for any click coming at least one second after the
 * last one that ran. Example: clicks at t, t+600 and t+1000 ms run the first and third.
 */
package cn.lansatec.libproject.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：两次点击间隔不足 MIN_CLICK_DELAY_TIME 毫秒时忽略后一次
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
