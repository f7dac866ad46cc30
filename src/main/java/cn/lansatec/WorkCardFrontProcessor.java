/*
 * Turns camera frames into card candidates through native detection and a score-based cache that
 * holds back weaker frames. Each call sets the capture mode from side, runs detect into fresh
 * output holders and reports the score. A frame below the minimum for its side clears both caches.
 * Side 2 sorts frames under HIGH_CACHE_SCORE into a mid or low cache; sides 0 and 1 use only the
 * low cache with FRONT_CACHE_SIZE. The best cached frame is returned once its cache fills. The
 * cache fields persist between calls, so results depend on the order in which one instance sees
 * frames.
 */
package cn.lansatec;

import lansatec.ocr.api.OcrResourceContract;
import cn.lansatec.util.LoggerUtil;

import java.io.ByteArrayOutputStream;

public class WorkCardFrontProcessor implements FrameProcessor {
    final String tag = "WorkCardFront";
    /**
     * Best mid-band candidate so far; midCount counts every frame added since the last clear, not
     * only the kept one.
     */
    CardCandidate midCache = null;
    /**
     * Best low-band candidate: side 2 frames below the mid band, or side 0 and 1 frames under
     * CACHE_SCORE_FRONT.
     */
    CardCandidate lowCache = null;
    int midCount = 0;
    int lowCount = 0;
    ScoreCallback listener = null;

    @Override
    public Object process(
            long nativeHandle,
            byte[] yuvData,
            int width,
            int height,
            int format,
            int left,
            int top,
            int right,
            int bottom,
            int side) {
        NativeHandle nh = new NativeHandle();
        nh.setHandle(nativeHandle);
        if (nh.getHandle() == 0) {
            LoggerUtil.e(tag, "failed：没有句柄");
            return null;
        }

        OcrResourceContract.getInstance().setMode(nh, new CaptureMode(side));
        CardOutput cardStatus = new CardOutput();
        ByteArrayOutputStream cardImg = new ByteArrayOutputStream();
        IntHolder2 cardWidth = new IntHolder2();
        IntHolder2 cardHeight = new IntHolder2();
        ByteArrayOutputStream faceImg = new ByteArrayOutputStream();
        IntHolder2 faceWidth = new IntHolder2();
        IntHolder2 faceHeight = new IntHolder2();
        // Starts at -1, so an exception from detect is handled like a failed detection and
        // returned as -1.
        int errCode = -1;
        try {
            errCode = OcrResourceContract.getInstance().detect(nh,
                    yuvData,
                    width,
                    height,
                    format,
                    left,
                    top,
                    right,
                    bottom,
                    cardImg,
                    cardWidth,
                    cardHeight,
                    cardStatus,
                    faceImg, faceWidth, faceHeight);
        } catch (Exception ex) {
            LoggerUtil.e(tag, "" + ex.getMessage());
            ex.printStackTrace();
        }
        if (errCode != 0) {
            LoggerUtil.i(tag, String.format("errCode = %d", errCode));
            // The error code is returned as an Integer instead of null, which separates a failed
            // detection from a rejected or cached frame.
            return errCode;
        }
        float currentScore = cardStatus.score;
        LoggerUtil.i(tag, String.format("score = %.2f", currentScore));
        if (listener != null){
            // The listener gets every detected score, including scores of frames rejected below.
            listener.onScore(currentScore);
        }

        // 分数低于当前面的最低阈值时重置缓存
        if (2 == side) {
            // Example: on side 2 a score of 0.45 is below 0.5, so both caches are emptied and
            // counting starts over.
            if (currentScore < CacheThresholds.MIN_SCORE_SIDE2) {
                clearMidCache();
                clearLowCache();
                LoggerUtil.e(tag, String.format("重置发现分数 = %.2f", currentScore));
                return null;
            }
        } else if (side == 0) {
            if (currentScore < CacheThresholds.MIN_SCORE_SIDE0) {
                clearMidCache();
                clearLowCache();
                LoggerUtil.e(tag, String.format("重置发现分数 = %.2f", currentScore));
                return null;
            }
        } else if (1 == side){
            if (currentScore < CacheThresholds.MIN_SCORE_SIDE1) {
                clearMidCache();
                clearLowCache();
                LoggerUtil.e(tag, String.format("重置发现分数 = %.2f", currentScore));
                return null;
            }
        }

        if (cardImg.size() <= 0) {
            LoggerUtil.e(tag, "failed：身份图像数据异常");
            return null;
        }
        byte[] faceImageData = faceImg.toByteArray();
        CardCandidate candidate = new CardCandidate(
                side, cardStatus.score,
                cardImg.toByteArray(),
                cardWidth.getValue(),
                cardHeight.getValue(),
                faceImageData,faceWidth.getValue(),faceHeight.getValue());

        // 三级缓存
        if (2 == side) {
            // 证件二次检测:缓存检测
            if ((CacheThresholds.LOW_CACHE_SIZE > 1 || CacheThresholds.MID_CACHE_SIZE > 1) && currentScore < CacheThresholds.HIGH_CACHE_SCORE) {
                String msgCache;
                // With the defaults, 0.6 up to just under 0.7 goes to mid and 0.5 up to under 0.6
                // goes to low; a low frame clears the mid cache, so mid frames must come in a row.
                if (CacheThresholds.MID_CACHE_LOWER_BOUND <= currentScore
                        && currentScore < CacheThresholds.HIGH_CACHE_SCORE) {
                    // A mid frame leaves the low cache as it is, so low frames keep counting
                    // across mid frames.
                    addMidCache(candidate);
                    msgCache = "已缓存中层";
                } else {
                    clearMidCache();
                    addLowCache(candidate);
                    msgCache = "已缓存低层";
                }
                LoggerUtil.i(tag, msgCache);
                LoggerUtil.i(tag,
                        String.format("当前低层缓存数=%d 中层缓存数=%d", lowCount, midCount));
                if (listener != null){
                    listener.onStage(Math.max(lowCount, midCount), currentScore);
                }
                // Mid wins over low. For example, with MID_CACHE_SIZE 3, three frames scoring 0.6
                // to 0.7 in a row return the highest-scoring of them.
                if (midCount >= CacheThresholds.MID_CACHE_SIZE) {
                    candidate = midCache;
                    LoggerUtil.i(tag, "使用中层缓存");
                } else if (lowCount >= CacheThresholds.LOW_CACHE_SIZE) {
                    // Example with LOW_CACHE_SIZE 8: the eighth low frame since the last reset
                    // returns the best of them, unless the mid cache filled first.
                    candidate = lowCache;
                    LoggerUtil.i(tag, "使用低层缓存");
                } else {
                    candidate = null;
                }
                if (candidate == null) {
                    LoggerUtil.i(tag, "未匹配缓存");
                    return null;
                }
                LoggerUtil.i(tag,
                        String.format("选择分数 = %.2f", candidate.getScore()));
        }
        } else if ((side == 0 || 1 == side) && CacheThresholds.FRONT_CACHE_SIZE > 1 && currentScore < CacheThresholds.CACHE_SCORE_FRONT) {
            // With the defaults only scores from 0.65 to under 0.7 are cached here; a frame at 0.7
            // or above skips the cache and is returned at once.
            addLowCache(candidate);
            LoggerUtil.i(tag,
                    String.format("当前缓存数=%d", lowCount));
            if (listener != null){
                listener.onStage(lowCount, currentScore);
            }
            // Example: scores 0.66, 0.69 and 0.67 bring lowCount to 3 on the third frame, and the
            // 0.69 candidate is returned.
            if (lowCount >= CacheThresholds.FRONT_CACHE_SIZE) {
                // lowCache holds the best score seen so far.
                candidate = lowCache;
                LoggerUtil.i(tag,
                        String.format("选择分数 = %.2f", candidate.getScore()));
            } else {
                LoggerUtil.i(tag, "已缓存");
                return null;
            }
        }
        // A side 2 frame at or above HIGH_CACHE_SCORE, or any frame when the cache sizes are 1 or
        // less, reaches here without caching; both caches are emptied before any candidate is
        // returned, so the next capture starts from zero counts.
        clearMidCache();
        clearLowCache();
        LoggerUtil.i(tag,
                "end " + candidate.getScore());
        return candidate;
    }

    protected void clearLowCache() {
        lowCache = null;
        lowCount = 0;
    }

    @Override
    public void setCallback(ScoreCallback listener)
    {
        this.listener = listener;
    }

    protected void addLowCache(CardCandidate candidate) {
        // The count rises for every added frame even when the candidate is not kept, so it counts
        // frames, not distinct best scores.
        lowCount++;
        // Keeps the highest-scoring candidate; an equal score does not replace the kept one.
        if (lowCache == null || lowCache.getScore() < candidate.getScore()) {
            lowCache = candidate;
        }
    }

    protected void clearMidCache() {
        midCache = null;
        midCount = 0;
    }


    protected void addMidCache(CardCandidate candidate) {
        midCount++;
        // Same rule as the low cache: the highest score is kept.
        if (midCache == null || midCache.getScore() < candidate.getScore()) {
            midCache = candidate;
        }
    }
}
