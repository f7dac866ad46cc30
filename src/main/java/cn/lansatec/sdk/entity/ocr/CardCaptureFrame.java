/*
 * Mutable holder for one preview frame, the rectangle to read a card from, and the card type.
 * Every field starts at 0 or null and is filled through setters; no field is checked or derived
 * from another.
 */
package cn.lansatec.sdk.entity.ocr;

/**
 * One preview frame offered for card capture, with the recognition rectangle (top left and
 * bottom right corners) and the card type it is read for.
 */
public class CardCaptureFrame {
    /**
     * Held by reference; setImgdata does not copy the array.
     */
    private byte[] imgdata;
    private int width;
    private int height;
    /** 图像格式 */
    private int colorType;
    /** 识别框 */
    private int topLeftX;
    /**
     * The rectangle is given by two corners rather than by size, so its width is bottomRightX
     * minus topLeftX.
     */
    private int topLeftY;
    private int bottomRightX;
    private int bottomRightY;
    /**
     * Card type code the frame is read for; this class puts no range on it.
     */
    private int cardType;

    public byte[] getImgdata() {
        return imgdata;
    }

    public void setImgdata(byte[] imgdata) {
        this.imgdata = imgdata;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getTopLeftX() {
        return topLeftX;
    }

    public void setTopLeftX(int topLeftX) {
        this.topLeftX = topLeftX;
    }

    public int getTopLeftY() {
        return topLeftY;
    }

    public void setTopLeftY(int topLeftY) {
        this.topLeftY = topLeftY;
    }

    public int getBottomRightX() {
        return bottomRightX;
    }

    public void setBottomRightX(int bottomRightX) {
        this.bottomRightX = bottomRightX;
    }

    public int getBottomRightY() {
        return bottomRightY;
    }

    public void setBottomRightY(int bottomRightY) {
        this.bottomRightY = bottomRightY;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
