package cn.lansatec.sdk.entity.live;

import cn.lansatec.LiveData;
import cn.lansatec.Point2;

/**
 * One detected face, read from the slots the engine fills in a LiveData: the face box (eyeInfo),
 * the state and frame count, the key points, the head pose and the quality scores (lightInfo).
 */
public class FaceInfo {
    /** 人脸框 */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /** 状态码 */
    private final int stateCode;
    /** 检测到人脸的帧数 */
    private final int frameCount;
    /** 关键点 */
    private final Point2[] keyPoints;
    /** 关键点置信度 */
    private final float keyPointScore;
    /** 头部姿态 */
    private final float pitch;
    private final float yaw;
    private final float roll;
    /** 人脸质量 */
    private final FaceQuality quality;

    public FaceInfo(LiveData liveData) {
        this.x = liveData.eyeInfo.x;
        this.y = liveData.eyeInfo.y;
        this.width = liveData.eyeInfo.width;
        this.height = liveData.eyeInfo.height;
        this.stateCode = liveData.stateCode;
        this.frameCount = liveData.frameCount;
        this.keyPoints = liveData.faceFeature.points;
        this.keyPointScore = liveData.faceFeature.score;
        this.pitch = liveData.headPose.pitch;
        this.yaw = liveData.headPose.yaw;
        this.roll = liveData.headPose.roll;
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

    public int getStateCode() {
        return stateCode;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Point2[] getKeyPoints() {
        return keyPoints;
    }

    public float getKeyPointScore() {
        return keyPointScore;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public FaceQuality getQuality() {
        return quality;
    }
}
