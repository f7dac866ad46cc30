package cn.lansatec.libproject.callback;

/**
 * 检测结果回调，由 Builder.setResultCallBack 设置
 */
public interface ResultCallBack {
}
