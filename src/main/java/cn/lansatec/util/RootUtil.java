/*
 * Heuristic root check: the build is signed with test keys, or an su binary (and optionally
 * busybox) sits in one of a fixed list of bin directories.
 */
package cn.lansatec.util;

import android.os.Build;

import java.io.File;

/**
 * Root 环境检测。
 */
public class RootUtil {
    private static final String[] BIN_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"
    };

    private RootUtil() {
    }

    /**
     * 系统为测试签名，或存在 su（checkBusyBox 为 true 时也查 busybox）即视为已 Root。
     */
    public static boolean isDeviceRooted(boolean checkBusyBox) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // busybox is looked up only when checkBusyBox is true; su alone is enough.
        return findBinary("su") || (checkBusyBox && findBinary("busybox"));
    }

    private static boolean findBinary(String name) {
        for (String dir : BIN_DIRS) {
            // Only existence is checked, not whether the file can run.
            if (new File(dir + name).exists()) {
                return true;
            }
        }
        return false;
    }
}
