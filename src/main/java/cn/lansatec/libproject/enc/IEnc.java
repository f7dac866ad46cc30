package cn.lansatec.libproject.enc;

/**
 * 人脸参数加密方式，由 CwLiveConfig.faceParamsEnc 设置
 */
public interface IEnc {
}
