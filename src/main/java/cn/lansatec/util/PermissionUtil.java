/*
 * Checks a set of runtime permissions at once.
 */
package cn.lansatec.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查。
 */
public class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * @return 所有权限都已授予时为 true
     */
    public static boolean checkPremissions(Context context, String... permissions) {
        // Stops at the first permission not granted; with no permissions passed the loop is
        // skipped and the result is true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
