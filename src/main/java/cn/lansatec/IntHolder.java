/*
 * Mutable int box used as an out-parameter, as for the face count and next-stage value in
 * FaceDetector; it defaults to 0.
 */
package cn.lansatec;

import java.io.Serializable;

public class IntHolder implements Serializable {
    public int value;

    public IntHolder() {
        value = 0;
    }

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
