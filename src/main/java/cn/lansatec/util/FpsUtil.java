/*
 * Measures frame rate by counting calls to update and logging the average over each window of n
 * frame intervals.
 */
package cn.lansatec.util;

/**
 * 帧率统计：每 n 帧输出一次这 n 帧的平均帧率。
 */
public class FpsUtil {
    private final String name;
    private final int n;
    private int count;
    private long startTime;

    public FpsUtil(String name, int n) {
        this.name = name;
        this.n = n;
    }

    /**
     * 每处理一帧调用一次。
     */
    public void update() {
        long now = System.currentTimeMillis();
        if (count == 0) {
            startTime = now;
        }
        count++;
        // count > n means n+1 calls since the window start, i.e. n intervals; with n = 30 and 1000
        // ms elapsed it logs 30.00. The current frame then starts the next window, so no interval
        // is lost.
        if (count > n) {
            // n 个帧间隔所用的时间
            long elapsed = now - startTime;
            // An elapsed time of 0 skips the log, which avoids dividing by zero.
            if (elapsed > 0) {
                LoggerUtil.i(name, String.format("fps = %.2f", n * 1000f / elapsed));
            }
            count = 1;
            startTime = now;
        }
    }
}
