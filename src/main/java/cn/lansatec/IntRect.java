/*
 * Mutable integer rectangle made of x, y, width and height as public fields with plain accessors.
 * Nothing checks that width or height is non-negative.
 */
package cn.lansatec;

import java.io.Serializable;

public class IntRect implements Serializable {
    /**
     * 横坐标
     */
    public int x;

    /**
     * 纵坐标
     */
    public int y;

    /**
     * 宽度
     */
    public int width;

    /**
     * 高度
     */
    public int height;

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
