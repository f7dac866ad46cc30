/*
 * Mutable static settings read by the work card processor: the minimum score for each side, the
 * score bands for the mid and low caches, and how many frames each cache needs.
 */
package cn.lansatec;

public class CacheThresholds {
    // 证件缓存阈值
    public static float CACHE_SCORE_FRONT = 0.7f;

    public static boolean enableDebug = false;
    public static float MIN_SCORE_SIDE0 = 0.65F;
    public static float MIN_SCORE_SIDE1 = 0.65F;
    public static float MIN_SCORE_SIDE2 = 0.5F;
    public static float HIGH_CACHE_SCORE = 0.7F;
    public static float MID_CACHE_LOWER_BOUND = 0.6F;
    public static int FRONT_CACHE_SIZE = 3;
    public static int MID_CACHE_SIZE = 3;
    public static int LOW_CACHE_SIZE = 8;
}
