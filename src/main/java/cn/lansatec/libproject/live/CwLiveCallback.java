package cn.lansatec.libproject.live;

/**
 * 活体检测事件回调
 */
public interface CwLiveCallback {
    /**
     * Called with the action value that has finished.
     */
    void onActionFinished(int action);
}
