/*
 * Runs ID card recognition on one detected candidate and returns an IdCardInfo2 only when the
 * native call returns 0 and the fields required for that side are present. The candidate's side
 * goes into the native call and also picks the completeness rule afterward. Each rejection logs
 * and returns null. The callback from setCallback fires once the handle check passes, before
 * recognition.
 */
package cn.lansatec;

import android.text.TextUtils;

import lansatec.ocr.api.IdCardOcrContract;
import cn.lansatec.util.Logs;

/**
 * 身份证识别
 */
public class IdCardRecognizer2 implements FrameAnalyzer {
    final String tag = getClass().getSimpleName();

    DoneCallback listener = null;

    @Override
    public void setCallback(DoneCallback listener) {
        this.listener = listener;
    }

    @Override
    public BaseResult analyze(long handle,
                              CardCandidate candidate,
                              int optional) {
        if (candidate == null) {
            Logs.W("doWork", "失败：检测未通过");
            return null;
        }
        NativeHandle nativeHandle = new NativeHandle();
        nativeHandle.setHandle(handle);
        // A zero handle is rejected before any native call.
        if (nativeHandle.getHandle() == 0) {
            Logs.E(tag, "failed：没有句柄");
            return null;
        }

        if (listener != null){
            listener.onDone();
        }
        IdCardInfo2 info = new IdCardInfo2();
        // Image width and height come from faceX and faceY, as in the bank card recognizer.
        int errCode = IdCardOcrContract.getInstance().recognize(nativeHandle,
                candidate.getImageData(),
                candidate.getFaceX(),
                candidate.getFaceY(),
                optional,
                candidate.getSide(),
                info);
        if (errCode != 0) {
            Logs.W("doWork", "失败：身份证信息识别");
            return null;
        }
        // Side 0 is accepted whatever the content. Side 1 needs the issuing office and both
        // validity dates. Any other side always fails.
        boolean completed = candidate.getSide() == 0 ||
                (1 == candidate.getSide()
                        && !(TextUtils.isEmpty(info.issueOffice) ||
                        TextUtils.isEmpty(info.validFrom) ||
                        TextUtils.isEmpty(info.validTo)));
        if (!completed) {
            Logs.W("doWork", "失败：字段信息不完整");
            return null;
        }
        return info;
    }

}
