/*
 * Wraps one native ID-card recognizer behind a long handle, where 0 means no recognizer exists.
 * init copies id_card_models from the assets, frees any earlier handle while keeping the listener,
 * and creates a new one. recognize reads a captured CardInfo's image and returns the parsed
 * fields, and destroy frees the handle. Errors go to the ResultCallback with category 3.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.IdCardApi;

import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;

/**
 * 身份证识别
 */
public class IdCardRecognizer {

    /**
     * Returned by init when creation succeeds with a 0 handle, and used as the error code when no
     * handle exists.
     */
    private static final int DEFAULT_HANDLE = -1;

    /** 模型路径 */
    private static final String ID_MODEL_DIR = "id_card_models";

    /** native handle */
    private long handle = 0;

    /**
     * 异常回调
     */
    private ResultCallback listener;

    private void notifyError(int errCode, String method, String param) {
        if (null != listener) listener.onResult(3, errCode, method, param);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param userId  用户标识
     * @param licence 授权信息
     * @return 错误码
     */
    public int init(Context context, String userId, String licence) {
        String newIdModelPath = context.getFilesDir().getAbsolutePath() + File.separator;
        AssetsUtil.copyAsset(context, ID_MODEL_DIR, newIdModelPath);

        //销毁之前的旧handle
        if (0 != handle) {
            // destroy clears the listener, so it is set again for this init and later errors.
            ResultCallback callback = listener;
            destroy();
            setListener(callback);
        }

        NativeHandle hIdCardRecog = new NativeHandle();
        int errCode = IdCardApi.getInstance().cwCreateIdCardRecog(hIdCardRecog, userId, context.getPackageName(), licence,
                newIdModelPath + ID_MODEL_DIR);
        if (errCode != 0){
            notifyError(errCode, "cwCreateHandle", "createIdCardRecog");
            return errCode;
        }
        handle = hIdCardRecog.getHandle();
        // Example: native code 7 is returned as 7; code 0 with handle 0 gives -1; code 0 with a
        // non-zero handle gives 0.
        return 0 == handle ? DEFAULT_HANDLE : 0;
    }

    /**
     * 识别身份证
     * @param info 卡片信息
     * @return 身份证信息，失败时为null
     */
    public IdCardInfo recognize(CardInfo info) {
        if (0 == handle) {
            notifyError(DEFAULT_HANDLE, "cwRecogBacnkCard", "NULL");
            return null;
        }
        NativeHandle hIdCardRecog = new NativeHandle();
        hIdCardRecog.setHandle(handle);
        IdCardInfo2 idCardInfo2 = new IdCardInfo2();
        // Card type 0 passes 0 and any other type passes 1, so every non-zero type is treated
        // alike.
        int result = IdCardApi.getInstance().cwRecogIdCard(hIdCardRecog, info.getCardData(), info.getCardWidth(),
                info.getCardHeight(), 1,
                (info.getCardType() == 0) ? 0 : 1, idCardInfo2);
        // Unlike the bank-card recognizer, a non-zero native status yields null rather than an
        // object carrying the code.
        if (result == 0) {
            return new IdCardInfo(idCardInfo2, result);
        } else {
            return null;
        }
    }

    /**
     * 获取LIB版本号
     * @return 版本号，失败时为空串
     */
    public String getVersion() {
        StringBuilder version = new StringBuilder();
        int result = IdCardApi.getInstance().cwGetIdCardVersion(version);
        // Any non-zero native status returns an empty string instead of a partial version.
        return 0 == result ? version.toString() : "";
    }

    /**
     * 设置处理监听
     *
     * @param listener 监听回调接口
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    public boolean destroy() {
        if (0 == handle) {
            notifyError(DEFAULT_HANDLE, "cwDestroyHandle", "NULL");
            return false;
        }
        NativeHandle hIdCardRecog = new NativeHandle();
        hIdCardRecog.setHandle(handle);
        // handle and listener are cleared even if native destroy fails; false is returned in that
        // case.
        boolean state = 0 == IdCardApi.getInstance().cwDestroyIdCardRecog(hIdCardRecog);
        handle = 0;
        setListener(null);
        return state;
    }

    public final long getHandle() {
        return handle;
    }

}
