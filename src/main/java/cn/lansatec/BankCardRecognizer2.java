/*
 * Runs bank card recognition on one detected card candidate and returns a BankCardInfo2 only when
 * the native call returns 0 and four required fields are non-empty. Each failure logs and returns
 * null: a null candidate, a zero handle, a nonzero code or missing fields. The callback from
 * setCallback fires after the handle check and before recognition, so it runs even when
 * recognition then fails.
 */
package cn.lansatec;

import android.text.TextUtils;

import lansatec.ocr.api.OcrContract;
import cn.lansatec.util.Logs;

public class BankCardRecognizer2 implements FrameAnalyzer {
    final String tag = getClass().getSimpleName();

    DoneCallback listener = null;
    @Override
    public void setCallback(DoneCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public BaseResult analyze(long handle, CardCandidate candidate, int optional) {
        if (candidate == null) {
            Logs.W("doWork", "失败：检测未通过");
            return null;
        }
        NativeHandle nativeHandle = new NativeHandle();
        nativeHandle.setHandle(handle);
        if (nativeHandle.getHandle() == 0) {
            Logs.E(tag, "failed：没有句柄");
            return null;
        }

        if (listener != null){
            listener.onDone();
        }
        BankCardInfo2 info = new BankCardInfo2();
        int code = OcrContract.getInstance().recognize(nativeHandle,
                candidate.getImageData(),
                candidate.getFaceX(),
                candidate.getFaceY(),
                optional,
                info);
        if (code != 0) {
            Logs.W("doWork", "失败：银行卡信息识别");
            return null;
        }
        // Bank code and card level are not required; only number, valid date, card type and bank
        // name must be non-empty.
        boolean completed = !TextUtils.isEmpty(info.cardNumber)
                && !TextUtils.isEmpty(info.validDate)
                && !TextUtils.isEmpty(info.cardType)
                && !TextUtils.isEmpty(info.bankName);
        if (!completed) {
            Logs.W("doWork", "失败：字段信息不完整");
            return null;
        }
        return info;
    }
}
