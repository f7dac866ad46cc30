/*
 * Mutable int box; the work card processor passes four to detect and reads their values afterward
 * as card and face sizes.
 */
package cn.lansatec;

import java.io.Serializable;

public class IntHolder2 implements Serializable {
    public int value = 0;
    public IntHolder2() {
    }
    public IntHolder2(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
    public void setValue(int value) {
        this.value = value;
    }
}
