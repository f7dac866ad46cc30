/*
 * Holds one camera frame and the parameters sent with it for face detection, stamped with its
 * creation time. After construction, only the image data, the format and the screen color (through
 * setRgb) can change. compareTo orders frames by the timestamp.
 */
package cn.lansatec.sdk.entity.live;

/**
 * One camera frame queued for face detection. Frames are ordered by the time they were made, so a
 * priority queue hands out the oldest first.
 */
public class FaceDetectFrame implements Comparable<FaceDetectFrame> {
    /** 图像数据 */
    private byte[] data;
    private int width;
    private int height;
    /** 镜像 */
    private int mirror;
    /** 图像格式，-1 为 YV12 */
    private int format;
    /** 角度 */
    private int angle;
    /** 检测操作 */
    private int ops;
    /** 阶段值 */
    private int stage;
    /** 最大输出人脸数 */
    private int maxFaceNum;
    /** 时间戳，毫秒对 1000000 取余，与其他送入引擎的帧一致 */
    private long timestamp;
    /** 前端验证的屏幕颜色 */
    private int r;
    private int g;
    private int b;

    /**
     * data is kept by reference, so later changes to the caller's array show through getData.
     */
    public FaceDetectFrame(byte[] data, int dataLength, int width, int height, int mirror, int format,
                           int angle, int ops, int stage, int maxFaceNum) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.format = format;
        this.angle = angle;
        this.ops = ops;
        this.stage = stage;
        this.maxFaceNum = maxFaceNum;
        // Milliseconds taken modulo 1000000, so the value lies from 0 to 999999; e.g. a clock
        // reading ending in 1234567 gives 234567.
        this.timestamp = System.currentTimeMillis() % 1000000;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMirror() {
        return mirror;
    }

    public int getAngle() {
        return angle;
    }

    public int getOps() {
        return ops;
    }

    public int getStage() {
        return stage;
    }

    public int getMaxFaceNum() {
        return maxFaceNum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    /**
     * 设置前端验证的屏幕颜色
     */
    public void setRgb(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public int compareTo(FaceDetectFrame other) {
        // The earlier timestamp sorts first; equal stamps compare as 0.
        return Long.compare(timestamp, other.timestamp);
    }
}
