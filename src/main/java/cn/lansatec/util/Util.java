/*
 * Two static helpers: a null check that returns its argument so it can be chained, and the
 * absolute path of the app's own files directory.
 */
package cn.lansatec.util;

import android.content.Context;

import java.io.File;

/**
 * 通用工具。
 */
public class Util {
    private Util() {
    }

    /**
     * 检查对象非空，为空时抛出 NullPointerException。
     *
     * @return 传入的对象
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * 应用文件根目录：外部存储的应用目录，不可用时为内部存储的应用目录。
     */
    public static String getPackageFileBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
