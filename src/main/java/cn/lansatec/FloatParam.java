package cn.lansatec;

import java.io.Serializable;

/**
 * Float box used to pass a parameter value into a native call or to take one back out of it.
 */
public class FloatParam implements Serializable {
    /**
     * The field is public, so a native call can read it and write it directly.
     */
    public float value;

    public FloatParam() {
        value = 0f;
    }

    public FloatParam(float value) {
        this.value = value;
    }

    /**
     * The float is autoboxed, so the result is never null.
     */
    public Float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
