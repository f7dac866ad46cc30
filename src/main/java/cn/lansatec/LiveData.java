/*
 * Gathers one result: a state code, a frame count and six nested parts. The parts are eye, face
 * feature, head pose, image, lightInfo and frame metrics. The constructor builds every part, so a
 * fresh instance never returns null from a getter unless a setter is later passed null. Setters
 * swap whole references, and getters hand out the same objects, so a change made through a
 * returned part shows up in this LiveData.
 */
package cn.lansatec;

import java.io.Serializable;

public class LiveData implements Serializable {

    public int stateCode;
    public int frameCount;
    public IntRect eyeInfo;
    public FaceFeature faceFeature;
    public Rotation headPose;
    public ImageBuffer imageBuffer;
    public FaceLandmarks lightInfo;
    public FrameMetrics frameMetrics;

    /**
     * Each part is allocated here, so a caller can fill a new instance field by field without null
     * checks; headPose starts with yaw, pitch and roll at 0.
     */
    public LiveData() {
        eyeInfo = new IntRect();
        faceFeature = new FaceFeature();
        headPose = new Rotation();
        imageBuffer = new ImageBuffer();
        lightInfo = new FaceLandmarks();
        frameMetrics = new FrameMetrics();
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setImageBuffer(ImageBuffer buffer) {
        this.imageBuffer = buffer;
    }

    public void setHeadPose(Rotation headPose) {
        this.headPose = headPose;
    }

    public void setFaceFeature(FaceFeature faceFeature) {
        this.faceFeature = faceFeature;
    }

    public void setFrameMetrics(FrameMetrics frameMetrics) {
        this.frameMetrics = frameMetrics;
    }

    public void setLightInfo(FaceLandmarks lightInfo) {
        this.lightInfo = lightInfo;
    }

    public void setEyeInfo(IntRect eyeInfo) {
        this.eyeInfo = eyeInfo;
    }

    public ImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public IntRect getEyeInfo() {
        return eyeInfo;
    }

    public Rotation getHeadPose() {
        return headPose;
    }

    public FaceFeature getFaceFeature() {
        return faceFeature;
    }

    public FrameMetrics getFrameMetrics() {
        return frameMetrics;
    }

    public FaceLandmarks getLightInfo() {
        return lightInfo;
    }
}
