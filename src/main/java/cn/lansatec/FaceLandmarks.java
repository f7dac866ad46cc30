/*
 * Holds the measurements for one face as public float fields, each with a plain getter and setter.
 * The fields cover box edges, landmark points, image-quality values and head-pose angles. Values
 * are stored and returned as given, with no range check or conversion.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * Implements Serializable, so each public float field is part of its serialized form; all fields
 * start at 0.0 until set.
 */
public class FaceLandmarks implements Serializable {

    /** 左 */
    public float left;
    /** 上 */
    public float top;
    /** 右 */
    public float right;
    /** 下 */
    public float bottom;
    /** 置信度 */
    public float confidence;
    /** x */
    public float eyeX;
    /** y */
    public float eyeY;
    /** 中心x */
    public float noseX;
    /** 中心y */
    public float noseY;
    /** x */
    public float mouthX;
    /** y */
    public float mouthY;

    /**
     * 人脸缩放系数
     */
    public float scale;

    /** 亮度 */
    public float brightness;

    /** 清晰度 */
    public float sharpness;

    /** 角度 */
    public float angle;

    /**
     * 质量评分
     */
    public float quality;
    /** 抬头低头角度  */
    public float pitch;
    /** 偏航角度  */
    public float yaw;
    /** 旋转角度  */
    public float roll;


    /**
     * Only one eye point, one nose point and one mouth point are held, each as an x and a y field.
     */
    public float getNoseX() {
        return noseX;
    }

    public void setNoseX(float noseX) {
        this.noseX = noseX;
    }


    /**
     * Nothing keeps right at or above left, or bottom at or above top; the four edges are set one
     * by one.
     */
    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getMouthX() {
        return mouthX;
    }

    public void setMouthX(float mouthX) {
        this.mouthX = mouthX;
    }

    /**
     * pitch, yaw, roll and angle are separate fields; none is derived from another here.
     */
    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * scale is only stored; no method here applies it to the box or points.
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * quality, sharpness, brightness and confidence are stored independently, so changing one does
     * not update the others.
     */
    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public float getSharpness() {
        return sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getEyeY() {
        return eyeY;
    }

    public void setEyeY(float eyeY) {
        this.eyeY = eyeY;
    }

    public float getMouthY() {
        return mouthY;
    }

    public void setMouthY(float mouthY) {
        this.mouthY = mouthY;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getEyeX() {
        return eyeX;
    }

    public void setEyeX(float eyeX) {
        this.eyeX = eyeX;
    }

    public float getNoseY() {
        return noseY;
    }

    public void setNoseY(float noseY) {
        this.noseY = noseY;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

}
