/*
 * Copies a file or a directory tree out of the APK's assets into a directory on disk, recursing
 * through assets.list and overwriting existing files; a failure is logged, not thrown.
 */
package cn.lansatec.util.assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.lansatec.util.LoggerUtil;

/**
 * assets 拷贝工具。
 */
public class AssetsUtil {
    private AssetsUtil() {
    }

    /**
     * 把 assets 中的 assetDir（目录或文件）整体拷贝到 destDir 下，得到 destDir/assetDir，已有文件被覆盖。
     *
     * @param assetDir assets 中的相对路径
     * @param destDir  目标根目录
     */
    public static void copyAsset(Context context, String assetDir, String destDir) {
        try {
            // The asset path is repeated under destDir, so assetDir "a/b" lands in destDir/a/b.
            copy(context.getAssets(), assetDir, new File(destDir, assetDir));
        } catch (IOException e) {
            LoggerUtil.e("AssetsUtil", "拷贝 assets 失败：" + assetDir + " " + e);
        }
    }

    /**
     * Any IOException leaves the recursion at once, so later siblings are not copied, while files
     * already written stay on disk.
     */
    private static void copy(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        // An empty asset directory also lists no children, so it reaches open below and fails like
        // a missing path.
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        // 没有子项：是文件（不存在时 open 抛出 FileNotFoundException）
        try (InputStream in = assets.open(path)) {
            // Needed when assetDir itself names a file, because then no directory level above has
            // created the destination yet.
            dest.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}
