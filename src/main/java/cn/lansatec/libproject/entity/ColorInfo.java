/*
 * Immutable holder for one flash colour's three values. The RGB array is kept and returned by
 * reference, so changes a caller makes to it show through here.
 */
package cn.lansatec.libproject.entity;

/**
 * 炫彩检测的一种颜色：界面颜色、推帧时传给算法的 RGB 值、低版本系统使用的遮罩资源
 */
public class ColorInfo {
    private final int defaultColor;
    private final int[] rgbColor;
    private final int lowVersionColor;

    public ColorInfo(int defaultColor, int[] rgbColor, int lowVersionColor) {
        this.defaultColor = defaultColor;
        this.rgbColor = rgbColor;
        this.lowVersionColor = lowVersionColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int[] getRgbColor() {
        return rgbColor;
    }

    public int getLowVersionColor() {
        return lowVersionColor;
    }
}
