/*
 * Carries one detected card frame from the work card processor to the recognizers: its side,
 * detection score, card image with its size, and a face crop with its size. An instance is built
 * once per accepted frame and has no setters. The processor keeps the best-scoring instances in
 * its caches.
 */
package cn.lansatec;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 证件数据类
 */
public class CardCandidate implements Serializable {

    /**
     * 分数值
     */
    protected float score;
    /**
     * Card image from detection; faceX and faceY hold its width and height, as the recognizer and
     * CardInfo take them.
     */
    protected byte[] imageData;
    protected int faceX;
    protected int faceY;
    /**
     * 人脸裁剪图像
     */
    protected byte[] faceImage;
    /**
     * Side number as passed to the processor; the ID card recognizer accepts only 0 and 1.
     */
    protected int side;
    protected int faceWidth;
    protected int faceHeight;

    public CardCandidate(int side,
                         float score,
                         byte[] imageData,
                         int faceX,
                         int faceY,
                         byte[] faceImage,
                         int faceWidth, int faceHeight){
        this.side = side;
        this.score = score;
        this.imageData = imageData;
        this.faceX = faceX;
        this.faceY = faceY;
        this.faceImage = faceImage;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }

    public int getSide() {
        return side;
    }

    public int getFaceY() {
        return faceY;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getFaceX() {
        return faceX;
    }

    public int getFaceHeight() {
        return faceHeight;
    }

    public byte[] getFaceImage(){
        return faceImage;
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public float getScore(){
        return score;
    }

    /**
     * 得分排序，相等返回0，得分越小越靠前
     */
    public static class ScoreComparator implements Comparator<CardCandidate> {
        @Override
        public int compare(CardCandidate lhs, CardCandidate rhs) {
            // Scores 0.6 and 0.8 give a diff of -0.2, so lhs sorts first; 0.7 and 0.7005 are
            // within 0.001 and compare as equal.
            float diff = lhs.score - rhs.score;
            if (Math.abs(diff) <= 0.001) {
                return 0;
            }
            return diff < 0 ? -1 : 1;
        }
    }
}
