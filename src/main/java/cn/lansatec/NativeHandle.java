/*
 * Wraps a raw native handle as a long; the recognizers and the work card processor each wrap their
 * handle argument and reject 0 before any native call.
 */
package cn.lansatec;

import java.io.Serializable;

/**
 * 算法的关联结构体
 */

public class NativeHandle implements Serializable {

    private long handle = 0;

    /**
     * 获取句柄
     */
    public long getHandle() {
        return handle;
    }

    /**
     * 设置句柄值
     */
    public void setHandle(long handle) {
        this.handle = handle;
    }


}
