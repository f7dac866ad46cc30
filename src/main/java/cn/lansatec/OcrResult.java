/*
 * Plain serializable record of per-frame values: a handle, image bytes, a crop rectangle, scale,
 * rotation, region points, landmarks, and quality, status and brightness values. It has getters
 * and setters and no other logic. Every field is public, so the accessors and direct field access
 * reach the same state.
 */
package cn.lansatec;

import java.io.Serializable;

public class OcrResult implements Serializable {



    /**
     * Compile-time constants; no method in this class uses them.
     */
    public static final int TARGET_SIZE = 680;
    public static final int CHANNEL_COUNT = 3;

    /**
     * Raw handle value stored as a plain long, not wrapped in a NativeHandle.
     */
    public long handle;        // handle
    public byte[] imageData;
    /**
     * The only field with neither getter nor setter, so it is reached directly.
     */
    public String label;
    public int frameCount;
    public int status;
    /**
     * cropX through cropHeight are four separate ints; the setters store them without checking
     * that the rectangle fits the image.
     */
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public float scale;
    public int rotation;
    /**
     * The array reference is stored as given, so later changes the caller makes to it show through
     * getRegions.
     */
    public Point2[] regions;
    /**
     * Only three edges are stored: top, left and right.
     */
    public int top;
    public int left;
    public int right;
    public float quality;
    public FaceLandmarks result;
    public int flags;
    public int cardType;
    public int depth;

    /**
     * brightness, confidence and ratio are declared apart from the other fields but behave the
     * same way: they are public and have plain accessors.
     */
    public float brightness;

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }


    public void setResult(FaceLandmarks result) {
        this.result = result;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }


    public void setRegions(Point2[] regions) {
        this.regions = regions;
    }

    public int getCardType() {
        return cardType;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Declared among the methods, but still an ordinary instance field that defaults to 0.0f.
     */
    public float confidence;

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * 设定图像深度
     */
    public void setDepth(int depth)
    {
        // Stored with no range check; getDepth returns it unchanged.
        this.depth = depth;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getStatus() {
        return status;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * 获取图像深度
     */
    public int getDepth()
    {
        return depth;
    }

    /**
     * Like confidence, declared among the methods and 0.0f until setRatio is called.
     */
    public float ratio;
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getTop() {
        return top;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public float getQuality() {
        return quality;
    }


    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;

    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;


    }

    public Point2[] getRegions() {
        return regions;
    }

    public int getFrameCount() {
        return frameCount;
    }


    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public FaceLandmarks getResult() {
        return result;
    }


    public void setRotation(int rotation) {
        this.rotation = rotation;

    }

    public int getFlags() {
        return flags;
    }

    public void setLeft(int left)
    {
        this.left = left;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setRight(int right)
    {this.right = right;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropX() {
        return cropX;
    }

    public int getCropY() {
        return cropY;
    }

    public float getScale() {
        return scale;
    }

    public int getRotation() {
        return rotation;
    }

    public long getHandle() {
        return handle;
    }

    public int getLeft() {
        return left;
    }

    public float getRatio() {
        return ratio;
    }

    public int getRight() {
        return right;
    }
}
