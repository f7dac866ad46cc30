/*
 * Fixed feature flags that other classes read to pick variant behaviour. Each check returns a
 * constant except two, which return true only when Class.forName finds a named class on the
 * classpath.
 */
package cn.lansatec.libproject;

public class VersionUtil {
    private VersionUtil() {
    }

    public static boolean isBOCVersion() {
        return false;
    }

    public static boolean isBOSZLVersion() {
        return false;
    }

    public static boolean isLRCULVersion() {
        return false;
    }

    public static boolean isZhengZhouVersion() {
        return false;
    }

    public static boolean isBODLLVersion() {
        return false;
    }

    public static boolean isBODGLVersion() {
        return false;
    }

    public static boolean isShanDongVersion() {
        return false;
    }

    public static boolean isBOXALVersion() {
        return false;
    }

    public static boolean isBeiJingZhongDunVersion() {
        // A single-argument Class.forName also runs the found class's static initialiser, so
        // calling this check has that side effect.
        try {
            Class.forName("cn.wh.live.a.LiveSDKA");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isGZFORCCL() {
        return false;
    }

    public static boolean isHuaXiaVersion() {
        return false;
    }

    public static boolean isCEBGVLVersion() {
        return false;
    }

    public static boolean isDYTVoiceprintVersion() {

        try {
            Class.forName("com.dear.audiotools.AudioRecorder");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    public static boolean isSupportMultilanguage() {
        return false;
    }

    public static boolean isVideoVersion() {
        return false;
    }

    public static boolean isFantifraudVersion() {
        return false;
    }

    public static boolean isFlivenessVersion() {
        // The only constant flag set to true.
        return true;
    }

    public static boolean isSZTWCXLVersion() {
        return false;
    }

}
