/*
 * Appends timestamped text records to result.log in a directory chosen by init; before init, recod
 * does nothing. Both methods lock on the class, so a write never races with init and writes from
 * different threads do not interleave.
 */
package cn.lansatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 结果记录：把每条结果加上时间追加到目录下的 result.log。
 */
public class ResultRecod {
    private static File logFile;

    private ResultRecod() {
    }

    /**
     * 设置记录目录，目录不存在时创建。
     */
    public static synchronized void init(String dir) {
        File d = new File(dir);
        // A directory that already exists is left as it is.
        d.mkdirs();
        logFile = new File(d, "result.log");
    }

    /**
     * 追加一条记录，text 自带换行；未 init 时不记录。
     */
    public static synchronized void recod(String text) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        // true opens in append mode, so earlier records stay; the file is created on the first
        // write.
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            // No newline is added here, so each text must end with its own; a record is the time,
            // a space, then the text.
            out.write((time + " " + text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LoggerUtil.e("ResultRecod", "记录失败：" + e);
        }
    }
}
