/*
 * Writes a byte array to a path in one call.
 */
package cn.lansatec.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具。
 */
public class FileUtil {
    private FileUtil() {
    }

    /**
     * 将字节数组写入文件（覆盖）。
     *
     * @return 写入成功为 true
     */
    public static boolean writeByteArrayToFile(byte[] data, String path) {
        // Opens without append, so an existing file is truncated. try-with-resources closes the
        // stream, and a failure to open, write or close is logged and returns false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LoggerUtil.e("FileUtil", "写文件失败：" + path + " " + e);
            return false;
        }
    }
}
