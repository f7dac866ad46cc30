package cn.lansatec.sdk.entity.live;

import cn.lansatec.LiveData;

/**
 * One detected face, read from the slots the engine fills in a LiveData: the face box (eyeInfo)
 * and the quality scores (lightInfo).
 */
public class FaceInfo {
    /** 人脸框 */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /** 人脸质量 */
    private final FaceQuality quality;

    /**
     * The box ints are copied out of eyeInfo when this is built; quality is built from lightInfo.
     */
    public FaceInfo(LiveData liveData) {
        this.x = liveData.eyeInfo.x;
        this.y = liveData.eyeInfo.y;
        this.width = liveData.eyeInfo.width;
        this.height = liveData.eyeInfo.height;
        this.quality = new FaceQuality(liveData.lightInfo);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public FaceQuality getQuality() {
        return quality;
    }
}
