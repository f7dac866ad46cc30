package cn.lansatec.sdk.entity.live;

import cn.lansatec.OcrResult;

/**
 * The living image sample the engine hands out: the best face as JPEG, its box in the frame it
 * came from, and the text of what the session saw (the hack params).
 */
public class FaceLivingImg {
    /** JPEG 图像数据 */
    private final byte[] imageData;
    /** 防Hack参数 */
    private final String text;
    /** 人脸框 */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public FaceLivingImg(OcrResult ocrResult) {
        this.imageData = ocrResult.imageData;
        this.text = ocrResult.label;
        this.x = ocrResult.cropX;
        this.y = ocrResult.cropY;
        this.width = ocrResult.cropWidth;
        this.height = ocrResult.cropHeight;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
