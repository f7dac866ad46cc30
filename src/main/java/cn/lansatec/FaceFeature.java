/*
 * Holds a count, a Point2 array and a score; POINT_COUNT is fixed at 68, but count and points are
 * set separately, so nothing here keeps count equal to points.length.
 */
package cn.lansatec;

import java.io.Serializable;

public class FaceFeature implements Serializable {
    public static final int POINT_COUNT = 68;
    public int count;
    public Point2[] points;
    public float score;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPoints(Point2[] points) {
        this.points = points;
    }

    public int getCount() {
        return count;
    }

    public Point2[] getPoints() {
        return points;
    }
}
