/*
 * Stand-in for the image format holder of the native face engine
 * (lansatec.live.define.CwImageFormat), which cannot be had here.
 */
package lansatec.live.define;

import java.io.Serializable;

/**
 * 图像格式
 */
public class CwImageFormat implements Serializable {

    /** 灰度图，w*h 字节 */
    public static final int CW_IMAGE_GRAY8 = 0;

    /** BGR，w*h*3 字节 */
    public static final int CW_IMAGE_BGR888 = 1;

    /** BGRA，w*h*4 字节 */
    public static final int CW_IMAGE_BGRA8888 = 2;

    /** YUV420 平面（I420），w*h*3/2 字节 */
    public static final int CW_IMAGE_YUV420P = 3;

    /** NV12，w*h*3/2 字节 */
    public static final int CW_IMAGE_NV12 = 4;

    /** NV21，w*h*3/2 字节 */
    public static final int CW_IMAGE_NV21 = 5;

    /** JPEG 编码数据 */
    public static final int CW_IMAGE_JPEG = 6;

    private int value;

    public CwImageFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
