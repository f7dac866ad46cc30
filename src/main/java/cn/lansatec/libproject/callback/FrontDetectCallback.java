package cn.lansatec.libproject.callback;

import cn.lansatec.libproject.entity.ErrorInfo;
import cn.lansatec.libproject.entity.LiveInfo;

/**
 * 正面动作活体检测结果回调
 */
public interface FrontDetectCallback {
    /**
     * 活体检测通过
     */
    void onLivenessSuccess(LiveInfo liveInfo);

    /**
     * 活体检测失败
     */
    void onLivenessFail(ErrorInfo errorInfo);

    /**
     * 用户取消（711 准备页返回，712 检测页返回）
     */
    void onLivenessCancel(int errCode);
}
