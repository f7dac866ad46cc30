package cn.lansatec.sdk.entity.live;

import cn.lansatec.OcrResult;

/**
 * The living image sample the engine hands out: the best face as JPEG and the text of what the
 * session saw (the hack params).
 */
public class FaceLivingImg {
    /** JPEG 图像数据 */
    private final byte[] imageData;
    /** 防Hack参数 */
    private final String text;

    /**
     * imageData is the same array object as ocrResult.imageData; text comes from label.
     */
    public FaceLivingImg(OcrResult ocrResult) {
        this.imageData = ocrResult.imageData;
        this.text = ocrResult.label;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getText() {
        return text;
    }
}
