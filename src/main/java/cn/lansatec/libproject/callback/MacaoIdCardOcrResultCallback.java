/*
 * Receives Macao card results, which MacaoOcrCameraActivity forwards from ID card recognition.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.IdCardInfo;

/**
 * 澳门身份证识别结果回调（卡片类型 4 正面、5 反面）
 */
public interface MacaoIdCardOcrResultCallback {
    void onMacaoIdCardOcrDetFinished(IdCardInfo idCardInfo, String imgPath);
}
