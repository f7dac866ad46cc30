package cn.lansatec.libproject.callback;

/**
 * 结果页关闭回调：720 重新检测，721 失败页返回，722 成功页确认或返回
 */
public interface ResultPageCallback {
    /**
     * action takes the codes 720, 721 or 722 listed above.
     */
    void onResultPageFinish(int action, int resultCode);
}
