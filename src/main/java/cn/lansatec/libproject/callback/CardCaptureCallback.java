package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.CardInfo;

/**
 * 卡片抓拍回调
 */
public interface CardCaptureCallback {
    /**
     * 抓拍失败（-701 初始化失败，718 授权失败，30002 无相机权限，-705 配置错误）
     */
    void onCaptureFail(int errorCode);

    /**
     * 用户取消
     */
    void onCaptureCancel();

    /**
     * 抓拍成功，返回卡片信息与保存的图片路径
     */
    void onCardCaptureCallback(CardInfo cardInfo, String imgPath);
}
