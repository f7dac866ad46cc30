/*
 * Runs Macao ID card recognition on top of OcrActivity. For card type 4 or 5, Builder's OCR config
 * is swapped for a copy with type 0 or 1 and the same licences, score, image options and capture
 * callback. Its ID card result callback forwards each result to the Macao callback. Any other card
 * type leaves the config untouched.
 */
package cn.lansatec.libproject;

import android.os.Bundle;

import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.callback.MacaoIdCardOcrResultCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;

/**
 * 澳门身份证识别页面（卡片类型 4 正面、5 反面）。沿用 OcrActivity 的页面、Presenter 和引擎：
 * 卡片类型 4、5 按身份证 0、1 抓拍识别，识别结果交给 MacaoIdCardOcrResultCallback。
 */
public class MacaoOcrCameraActivity extends OcrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // OcrActivity 和 OCR 页面都从 Builder 读全局配置，这里换成按身份证识别的副本，不改调用方的配置；
        // 页面重建时全局配置已经是副本，不再转换
        CwOcrConfig macaoConfig = Builder.getCwOcrConfig();
        if (macaoConfig.getCardType() == 4 || macaoConfig.getCardType() == 5) {
            final MacaoIdCardOcrResultCallback callback = macaoConfig.getMacaoIdCardOcrResultCallback();
            // Example: type 5 becomes 5 − 4 = 1. The copy keeps the Macao callback too, so a
            // second pass sees type 1 and skips the swap.
            Builder.setCwOcrConfig(new CwOcrConfig()
                    .licence(macaoConfig.getLicence())
                    .packageLicence(macaoConfig.getPackageLicence())
                    .cardType(macaoConfig.getCardType() - 4)
                    .captureScorce(macaoConfig.getCaptureScorce())
                    .saveRecogImage(macaoConfig.getSaveRecogImage())
                    .saveDebugImage(macaoConfig.getSaveDebugImage())
                    .autoRotate(macaoConfig.isAutoRotate())
                    .cardCaptureCallback(macaoConfig.getCardCaptureCallback())
                    .macaoIdCardOcrResultCallback(callback)
                    .idCardOcrResultCallback(new IDCardOcrResultCallback() {
                        @Override
                        public void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String imgPath) {
                            // With no Macao callback set, results are dropped silently.
                            if (callback != null) {
                                callback.onMacaoIdCardOcrDetFinished(idCardInfo, imgPath);
                            }
                        }
                    }));
        }
        super.onCreate(savedInstanceState);
    }
}
