/*
 * Stand-in for the image mirror holder of the native face engine
 * (lansatec.live.define.CwImageMirror), which cannot be had here.
 */
package lansatec.live.define;

import java.io.Serializable;

/**
 * 图像镜像方式
 */
public class CwImageMirror implements Serializable {

    /** 不镜像 */
    public static final int CW_IMAGE_MIRROR_NONE = 0;

    /** 水平镜像 */
    public static final int CW_IMAGE_MIRROR_HOR = 1;

    private int value;

    public CwImageMirror(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
