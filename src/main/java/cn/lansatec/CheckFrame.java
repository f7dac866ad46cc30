/*
 * Carries one image frame, its size and its capture settings to native detection calls. Each value
 * is a public field with a plain getter and setter that checks nothing. FaceDetector fills one per
 * frame in pushFrame and detectTrack.
 */
package cn.lansatec;

import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

import java.io.Serializable;

public class CheckFrame implements Serializable {

    /**
     * Format, angle and mirror start as wrappers around 0, so they are not null on a new frame;
     * the other fields keep Java defaults, such as null data and 0 sizes.
     */
    public CheckFrame() {
        format = new CwImageFormat(0);
        angle = new CwImageAngle(0);
        mirror = new CwImageMirror(0);
    }

    /** 数据 */
    public byte[] data;

    /** 数据长度data.length */
    public int dataLength;

    /** 宽 */
    public int width;

    /** 高 */
    public int height;

    /** 阶段值 */
    public int stage;

    /** 检测操作 */
    public int ops;

    /**
     * stage and ops are separate fields; FaceDetector.detectTrack puts its detectStage into ops
     * and always sets stage to 0.
     */
    public int getStage() {
        return stage;
    }

    public int getOps() {
        return ops;
    }

    public void setOps(int ops) {
        this.ops = ops;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getDataLength() {
        return dataLength;
    }

    /**
     * Kept separately from data; the callers set it to data.length, and it is
     * not checked against the data.
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * FaceDetector sets this either to the millisecond clock modulo 1000000 or to a timestamp
     * passed in by the caller.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CwImageMirror getMirror() {
        return mirror;
    }

    public CwImageFormat getFormat() {
        return format;
    }

    /**
     * setFormat, setAngle and setMirror accept null, which replaces the constructor's non-null
     * default.
     */
    public void setFormat(CwImageFormat format) {
        this.format = format;
    }

    public CwImageAngle getAngle() {
        return angle;
    }

    public void setAngle(CwImageAngle angle) {
        this.angle = angle;
    }

    public void setMirror(CwImageMirror mirror) {
        this.mirror = mirror;
    }

    /**
     * paramR, paramG and paramB are copied from the pushed frame's R, G and B values; nothing here
     * limits their range.
     */
    public int paramR;

    public int getParamR() {
        return paramR;
    }

    public void setParamR(int paramR) {
        this.paramR = paramR;
    }

    public int paramG;

    public int getParamG() {
        return paramG;
    }

    public void setParamG(int paramG) {
        this.paramG = paramG;
    }

    public int paramB;

    public int getParamB() {
        return paramB;
    }

    public void setParamB(int paramB) {
        this.paramB = paramB;
    }

    /** 格式 */
    public CwImageFormat format;

    /** 角度 */
    public CwImageAngle angle;

    /** 水平镜像 */
    public CwImageMirror mirror;

    /** 时间戳 */
    public long timestamp;

    /** 阈值 */
    public float threshold;

    /**
     * Not set by any caller, so it stays 0.0 unless set explicitly.
     */
    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
