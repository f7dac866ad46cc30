/*
 * Serializable holder of seven float readings (brightness, blur, noise, motion, contrast,
 * exposure, sharpness) and one long timestamp, exposed both as public fields and through getters
 * and setters. Every value starts at 0 until a setter or a direct field write changes it. No
 * method computes, checks or clamps anything, so the scale and meaning of each reading come only
 * from whoever fills the object. LiveData allocates one per instance as its frameMetrics.
 */
package cn.lansatec;

import java.io.Serializable;

public class FrameMetrics implements Serializable {
    public float brightness;
    public float blur;
    public float noise;
    public float motion;
    public float contrast;
    public float exposure;
    public float sharpness;
    /**
     * The timestamp is the only long field; this class does not fix its unit or origin.
     */
    public long timestamp;

    public float getBrightness() {
        return this.brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getContrast() {
        return this.contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getBlur() {
        return this.blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getNoise() {
        return this.noise;
    }

    public void setNoise(float noise) {
        this.noise = noise;
    }

    public float getMotion() {
        return this.motion;
    }

    public void setMotion(float motion) {
        this.motion = motion;
    }

    public float getSharpness() {
        return this.sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return this.exposure;
    }
}
