/*
 * Serializable trio of yaw, pitch and roll floats with getters and setters; LiveData keeps one as
 * headPose, and all three start at 0.
 */
package cn.lansatec;

import java.io.Serializable;

public class Rotation implements Serializable {
    public float yaw;
    public float pitch;
    public float roll;

    public float getYaw() {
        return this.yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return this.roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}
