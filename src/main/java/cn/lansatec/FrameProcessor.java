/*
 * Takes image bytes with width, height, format, a left-top-right-bottom box and a side value, and
 * returns an Object; scores go to the ScoreCallback.
 */
package cn.lansatec;

public interface FrameProcessor {
    void setCallback(ScoreCallback scoreCallback);

    Object process(long handle, byte[] imageData, int width, int height, int format, int left, int top, int right, int bottom, int side);
}
