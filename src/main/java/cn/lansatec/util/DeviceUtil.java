/*
 * Tells whether the running device is one of a few named models by comparing Build.MODEL against
 * fixed model strings.
 */
package cn.lansatec.util;

import android.os.Build;

/**
 * 设备型号判断，部分机型的相机需要特殊处理。
 */
public class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * @return 设备型号（Build.MODEL）
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 华为 MediaPad M5（8.4 / 10.8）
     */
    public static boolean isHuaWeiM5() {
        return isModel("SHT-AL09", "SHT-W09", "CMR-AL09", "CMR-W09");
    }

    /**
     * 华为 MediaPad M6（8.4 / 10.8）
     */
    public static boolean isHuaWeiM6() {
        return isModel("VRD-AL09", "VRD-W09", "VRD-AL10", "VRD-W10", "SCM-AL09", "SCM-W09");
    }

    /**
     * 联想 TAB 2 A10-70LC
     */
    public static boolean isLenovoTAB2A10701C() {
        return isModel("Lenovo TAB 2 A10-70LC");
    }

    /**
     * 型号 Y7301
     */
    public static boolean isY7301() {
        return isModel("Y7301");
    }

    /**
     * Exact match ignoring case, not a prefix test: a model with extra suffix text does not match,
     * and an empty list returns false.
     */
    private static boolean isModel(String... models) {
        String model = getSystemModel();
        for (String m : models) {
            if (m.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }
}
