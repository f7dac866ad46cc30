/*
 * Pairs the liveness page (LiveView) with the detection logic (LivePresenter). Constructing
 * LivePresenter hands the view its config and the presenter itself. The page then calls initSdk,
 * startDetect per action and pushFrame per camera frame, and gets tips, completed actions, attacks
 * and the front-verification result back through LiveView. releaseSdk ends the cycle.
 */
package cn.lansatec.libproject.live;

import android.graphics.Rect;

import cn.lansatec.CheckFrame;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

import java.util.List;

/**
 * 活体检测页面与检测逻辑之间的约定
 */
public interface LiveContract {

    interface LiveView {
        void setLiveConfig(CwLiveConfig config);

        void setPresenter(LivePresenter presenter);

        /**
         * 当前动作检测通过
         */
        void onActionFinish(int currentAction, FaceDetectFrame lastFrame);

        /**
         * 当前一轮炫彩（512）检测通过
         */
        void onLightFinish(int currentAction, FaceDetectFrame lastFrame);

        /**
         * 检测到攻击
         */
        void onAttack(int errorCode);

        /**
         * 所有步骤通过，开始前端验证
         */
        void onFrontVerifyStart();

        /**
         * 前端验证结束
         */
        void onFrontVerifyEnd(LiveInfo liveInfo, boolean hackResult);

        /**
         * 提示信息变化，info 为 0 时恢复动作提示
         */
        void onSwitchTips(int info, int action);

        /**
         * 每帧检测到的人脸
         */
        void onFaceInfo(FaceInfo[] faceInfos, int resultFlag);

        /**
         * 炫彩颜色是否已轮换完毕（回到默认颜色）
         */
        boolean isAllLightColor();

        Rect getRecogRect();
    }

    interface LivePresenter {
        /**
         * 初始化算法
         *
         * @return 错误码，0 为成功
         */
        int initSdk();

        /**
         * 开始检测指定动作
         */
        void startDetect(int action);

        void stopDetect();

        /**
         * The frame bytes and their geometry are wrapped together with the current action, and r,
         * g and b are attached to the frame as the colour shown for it.
         */
        void pushFrame(byte[] data, int width, int height, int format, int orientation, int mirror, int r, int g, int b);

        /**
         * 截屏检测
         *
         * @return 是否通过
         */
        boolean checkScreenImages(List<CheckFrame> images);

        void releaseSdk();
    }
}
