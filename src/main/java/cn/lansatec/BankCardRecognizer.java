/*
 * Wraps one native bank-card recognizer behind a long handle, where 0 means no recognizer exists.
 * init copies the model folder from the app assets into the files directory, frees any earlier
 * handle while keeping the listener, and creates a new one; recognize and destroy then work on
 * that handle. Failures go to the ResultCallback with category 4, the method name and a parameter
 * tag.
 */
package cn.lansatec;

import android.content.Context;

import lansatec.ocr.api.BankCardApi;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;

/**
 * 银行卡识别
 */
public class BankCardRecognizer {

    /**
     * Returned by init when the native call succeeds but hands back a 0 handle, and sent as the
     * error code when a method finds no handle.
     */
    private static final int DEFAULT_HANDLE = -1;

    /** 模型路径 */
    String modelDirName = "bank_card_models";

    /** native handle */
    private long handle;

    /**
     * 异常回调
     */
    private ResultCallback listener;

    /**
     * Does nothing when no listener is set, so errors raised after destroy, which clears the
     * listener, are dropped.
     */
    private void notifyError(int errCode, String method, String param) {
        if (null != listener) listener.onResult(4, errCode, method, param);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param userId  用户标识
     * @param licence 授权信息
     * @return 错误码
     */
    public int init(Context context, String userId, String licence) {
        String newBankModelPath = context.getFilesDir().getAbsolutePath() + File.separator;
        // AssetsUtil.copyAsset is called on every init, before the old handle is checked.
        AssetsUtil.copyAsset(context, modelDirName, newBankModelPath);

        //销毁之前的旧handle
        if (0 != handle) {
            // destroy clears the listener, so it is set again for this init and later errors.
            ResultCallback callback = listener;
            destroy();
            setListener(callback);
        }

        NativeHandle hBankCardRecog = new NativeHandle();
        int errCode = BankCardApi.getInstance().cwCreateBankCardRecog(hBankCardRecog, userId, context.getPackageName(), licence,
                newBankModelPath + modelDirName);
        if (errCode != 0){
            notifyError(errCode, "cwCreateHandle", "createBankCardRecog");
            return errCode;
        }
        handle = hBankCardRecog.getHandle();
        // Example: native code 0 with handle 0 gives -1; native code 0 with a non-zero handle
        // gives 0.
        return 0 == handle ? DEFAULT_HANDLE : 0;
    }

    /**
     * 识别银行卡
     * @param info 卡片信息
     * @return 银行卡信息
     */
    public BankCardInfo recognize(CardInfo info) {
        if (0 == handle) {
            notifyError(DEFAULT_HANDLE, "cwRecogBacnkCard", "NULL");
            return null;
        }
        NativeHandle hBankCardRecog = new NativeHandle();
        hBankCardRecog.setHandle(handle);
        BankCardInfo2 bankCardInfo2 = new BankCardInfo2();
        // The native status is not checked here; it travels inside the returned BankCardInfo, so
        // callers get an object even when recognition failed.
        int errCode = BankCardApi.getInstance().cwRecogBacnkCard(hBankCardRecog, info.getCardData(), info.getCardWidth(),
                info.getCardHeight(), 1, bankCardInfo2);

        return (new BankCardInfo(bankCardInfo2, errCode, info.getCardData()));
    }

    /**
     * 获取LIB版本号
     * @return 版本号，失败时为空串
     */
    public String getVersion() {
        StringBuilder version = new StringBuilder();
        int errCode = BankCardApi.getInstance().cwGetBankVersion(version);
        return 0 == errCode ? version.toString() : "";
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
            notifyError(DEFAULT_HANDLE, "cwCreateHandle", "NULL");
            return false;
        }
        NativeHandle hBankCardRecog = new NativeHandle();
        hBankCardRecog.setHandle(handle);
        // handle and listener are cleared even when the native destroy reports failure, and false
        // is returned in that case.
        boolean state = 0 == BankCardApi.getInstance().cwDestroyBankCardRecog(hBankCardRecog);
        handle = 0;
        setListener(null);
        return state;
    }

    public final long getHandle() {
        return handle;
    }

}
