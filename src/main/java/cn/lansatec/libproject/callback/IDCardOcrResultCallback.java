/*
 * Receives an ID card result and the saved image path.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.IdCardInfo;

/**
 * 身份证识别结果回调
 */
public interface IDCardOcrResultCallback {
    void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String imgPath);
}
