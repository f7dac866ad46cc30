/*
 * Serializable wrapper around an int mode; the work card processor builds one from the card side
 * on every frame and passes it to setMode.
 */
package cn.lansatec;

import java.io.Serializable;

public class CaptureMode implements Serializable {
    private int value = -1;

    public static final int MODE_NONE = 0;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_DOUBLE = 2;


    public CaptureMode(int value) { this.value = value;}

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }

}
