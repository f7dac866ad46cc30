/*
 * Formats the current local time as yyyyMMdd_HHmmss, a string without spaces or colons, so it can
 * serve as a file or folder name.
 */
package cn.lansatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。
 */
public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * @return 当前时间，如 "20240131_142502"，可用作文件夹名
     */
    public static String getNowString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }
}
