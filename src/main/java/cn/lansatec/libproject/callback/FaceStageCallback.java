/*
 * One-method listener, called with a stage code and its value.
 */
package cn.lansatec.libproject.callback;

/**
 * 检测阶段回调：每次检测结果的阶段码与当前动作
 */
public interface FaceStageCallback {
    void onFaceStage(int stage, int stageValue);
}
