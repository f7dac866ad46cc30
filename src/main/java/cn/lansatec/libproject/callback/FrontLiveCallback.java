package cn.lansatec.libproject.callback;

/**
 * sdk算法注册回调，由 Builder.setFrontLiveFace 设置
 */
public interface FrontLiveCallback {
}
