package cn.lansatec.sdk.entity.ocr;

/**
 * One captured card: its type, the capture status and score, the card crop as BGR with its size,
 * the face crop on the card with its size, and the JPEG made from the card crop.
 */
public class CardInfo {
    /**
     * Every field except jpgData is fixed at construction.
     */
    private final int cardType;
    private final int result;
    private final float score;
    /** 卡片裁剪图，BGR */
    private final byte[] cardData;
    /**
     * cardData is BGR at 3 bytes per pixel, so it should hold cardWidth*cardHeight*3 bytes, the
     * layout ImgUtil.bgrToBitmap reads.
     */
    private final int cardWidth;
    private final int cardHeight;
    /** 卡片上的人脸裁剪图 */
    private final byte[] faceData;
    private final int faceWidth;
    private final int faceHeight;
    /** 卡片 JPEG 图 */
    private byte[] jpgData;

    public CardInfo(int cardType, int result, float score, byte[] cardData, int cardWidth, int cardHeight,
                    byte[] faceData, int faceWidth, int faceHeight) {
        this.cardType = cardType;
        this.result = result;
        this.score = score;
        this.cardData = cardData;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.faceData = faceData;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getCardData() {
        return cardData;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public byte[] getJpgData() {
        return jpgData;
    }

    /**
     * jpgData is null until this is called. Returns this so the call can be chained after the
     * constructor.
     */
    public CardInfo setJpgData(byte[] jpgData) {
        this.jpgData = jpgData;
        return this;
    }
}
