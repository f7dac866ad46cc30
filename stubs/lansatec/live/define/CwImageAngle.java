/*
 * Stand-in for the image rotation holder of the native face engine
 * (lansatec.live.define.CwImageAngle), which cannot be had here.
 */
package lansatec.live.define;

import java.io.Serializable;

/**
 * 图像旋转角度（度）
 */
public class CwImageAngle implements Serializable {

    /** 不旋转 */
    public static final int CW_IMAGE_ANGLE_0 = 0;

    /** 顺时针90度 */
    public static final int CW_IMAGE_ANGLE_90 = 90;

    /** 180度 */
    public static final int CW_IMAGE_ANGLE_180 = 180;

    /** 顺时针270度 */
    public static final int CW_IMAGE_ANGLE_270 = 270;

    private int value;

    public CwImageAngle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
