/*
 * Success result that LivePresenter.frontVerify builds from the best face, its clipped copy and
 * the hack parameters, which then stay fixed. Actions, per-action images, video and screen-capture
 * bytes are attached later through setters. Any constructor value may be null when no living image
 * or clipped face was obtained, and only the first three values and the actions have getters.
 */
package cn.lansatec.libproject.entity;

import java.util.HashMap;

/**
 * 活体检测通过的结果：最佳人脸、裁剪后的人脸、防Hack参数、动作序列及各动作图片
 */
public class LiveInfo {
    private final byte[] bestFace;
    private final byte[] clipedBestFace;
    private final String hackParams;
    private String actions;
    private HashMap<Integer, byte[]> liveDataMap;
    private byte[] videoData;
    private byte[] screenCaptureData;

    public LiveInfo(byte[] bestFace, byte[] clipedBestFace, String hackParams) {
        this.bestFace = bestFace;
        this.clipedBestFace = clipedBestFace;
        this.hackParams = hackParams;
    }

    public byte[] getBestFace() {
        return bestFace;
    }

    public byte[] getClipedBestFace() {
        return clipedBestFace;
    }

    public String getHackParams() {
        return hackParams;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setLiveDataMap(HashMap<Integer, byte[]> liveDataMap) {
        this.liveDataMap = liveDataMap;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }

    public void setScreenCaptureData(byte[] screenCaptureData) {
        this.screenCaptureData = screenCaptureData;
    }
}
