/*
 * A serializable pair of float x and y coordinates.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * 浮点坐标点
 */
public class Point2 implements Serializable {
    public float x;
    public float y;
}
