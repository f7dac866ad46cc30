package cn.lansatec.libproject.entity;

import cn.lansatec.libproject.code.CwLiveCode;

/**
 * 活体检测失败信息：错误码、错误描述及录像数据
 */
public class ErrorInfo {
    private int errorCode;
    private String errorMsg;
    private byte[] videoData;

    public ErrorInfo() {
    }

    /**
     * The message comes from CwLiveCode, so it is never null here. The no-argument constructor
     * leaves code 0 and the message null.
     */
    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = CwLiveCode.getMessageByCode(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }
}
