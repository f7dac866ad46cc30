/*
 * Defines the two sides of the card OCR screen: the Presenter takes commands and preview frames,
 * and the OcrView gets status and results back. Under the declared contract, initSdk returns 0 on
 * success, and frames given to pushFrame are processed only after startCapture. The boolean
 * returns of the capture and recognition callbacks tell the presenter whether the view handled or
 * accepted each result.
 */
package cn.lansatec.libproject.ocr;

import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;

/**
 * 卡证 OCR 页面（OcrView）与 Presenter 之间的约定
 */
public interface OcrContract {

    interface Presenter {
        /**
         * 初始化 SDK
         * @return 错误码，0 为成功
         */
        int initSdk();

        /**
         * Pairs with initSdk.
         */
        void releaseSdk();

        /**
         * 开始抓拍，之后 pushFrame 送入的帧才会处理
         */
        void startCapture();

        /**
         * Pairs with startCapture; after it, frames passed to pushFrame are no longer meant to be
         * processed.
         */
        void stopCapture();

        void setCardType(int cardType);

        /**
         * 处理帧之前是否先把图像旋转 90 度（竖屏且识别框不是横向时）
         */
        void setRotate90(boolean rotate90);

        /**
         * 送入一帧预览数据和识别区域（预览图像坐标）
         */
        void pushFrame(byte[] imgData, int width, int height, int colorType,
                       int topLeftX, int topLeftY, int bottomRightX, int bottomRightY);
    }

    /**
     * Implemented by the screen, which receives its presenter through setPresenter.
     */
    interface OcrView {
        void setOcrConfig(CwOcrConfig config);

        void setPresenter(Presenter presenter);

        /**
         * 抓拍状态通知
         */
        void onCaptureStatus(int status);

        /**
         * 卡片抓拍回调
         * @return 是否处理了抓拍结果
         */
        boolean onCardCapture(CardInfo cardInfo);

        /**
         * 开始离线识别
         */
        void onRecogBegin();

        /**
         * @return 是否接受识别结果
         */
        boolean onIdCardRecog(CardInfo cardInfo, IdCardInfo idCardInfo);

        /**
         * Same contract as onIdCardRecog, for bank cards: the return tells whether the result is
         * accepted.
         */
        boolean onBankCardRecog(CardInfo cardInfo, BankCardInfo bankCardInfo);
    }
}
