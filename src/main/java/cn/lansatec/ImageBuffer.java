/*
 * Serializable holder for raw image bytes with width, height and stride. setData keeps the array
 * reference it is given. No check ties the array length to stride times height.
 */
package cn.lansatec;

import java.io.Serializable;

public class ImageBuffer implements Serializable {
    public static final int CHANNELS = 3;
    public static final int SIZE = 128;
    public int height;
    public int width;
    /**
     * Stride is stored apart from width, and nothing here derives one from the other.
     */
    public int stride;
    public byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getStride() {
        return this.stride;
    }
}
