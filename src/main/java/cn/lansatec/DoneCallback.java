/*
 * Single no-argument callback, registered on a FrameAnalyzer through setCallback.
 */
package cn.lansatec;

public interface DoneCallback {
    void onDone();
}
