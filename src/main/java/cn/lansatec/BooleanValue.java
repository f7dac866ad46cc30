/*
 * Serializable mutable wrapper around a Boolean; the no-argument constructor leaves it null, so
 * callers must check before unboxing.
 */
package cn.lansatec;

import java.io.Serializable;

public class BooleanValue implements Serializable {
    public Boolean flag;

    public BooleanValue() {
        this.flag = null;
    }

    public BooleanValue(Boolean flag) {
        this.flag = flag;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}
