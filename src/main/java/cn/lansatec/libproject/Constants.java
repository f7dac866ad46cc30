/*
 * Shared constants: language preference keys, the broadcast actions Builder sends, default camera
 * sizes and cancel codes.
 */
package cn.lansatec.libproject;

import cn.lansatec.libproject.camera.Size;

import java.util.Locale;

/**
 * All constants
 */
public interface Constants {
    String KEY_LANGUAGE_CHO0SED = "language_choosed";
    /**
     * Each value is the locale's language code plus a suffix. English gives "enenglish"; both
     * Chinese locales give "zh", so their suffixes tell them apart.
     */
    String LANGUAGE_ENGLISH = Locale.ENGLISH.getLanguage() + "english";
    String LANGUAGE_SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE.getLanguage() + "jianti";
    String LANGUAGE_TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE.getLanguage() + "fanti";

    /**
     * Broadcast actions
     */
    String ACTION_BROADCAST_LIVE = "action.broadcast.live";
    String ACTION_BROADCAST_LIVE_ANTI = "action.broadcast.live.anti";
    /**
     * 虚拟底部栏最小高度
     */
    int ACTIVITY_VIRTUAL_BOTTOM_BAR_MIN_HEIGHT = 5;
    /**
     * default preview size
     */
    Size DEFAULT_PREVIEW_RESOLUTION_SIZE = new Size(640, 480);
    /**
     * default picture size
     */
    Size DEFAULT_PICTURE_RESOLUTION_SIZE = new Size(1920, 1080);

    int LIVE_CANCEL = 1;

    int LIVE_START_CANCEL = 0;

}
