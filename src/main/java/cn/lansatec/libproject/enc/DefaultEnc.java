package cn.lansatec.libproject.enc;

/**
 * 默认的人脸参数加密方式
 */
public class DefaultEnc implements IEnc {
}
