/*
 * Maps a liveness result code to its Chinese description through the single static method. The
 * private constructor prevents instances.
 */
package cn.lansatec.libproject.code;

/**
 * 活体检测结果码及其描述
 */
public class CwLiveCode {
    private CwLiveCode() {
    }

    /**
     * Codes that share a message fall through: 707 and 708 give one text, and 735 to 737 give
     * another. Any unlisted code, such as 0, returns the unknown-error text followed by the
     * number, so the result is never null.
     */
    public static String getMessageByCode(int code) {
        switch (code) {
            case 618:
                return "活体检测通过";
            case 700:
                return "未检测到人脸";
            case 701:
                return "检测到多张人脸";
            case 702:
                return "检测过程中人脸发生变化";
            case 703:
                return "动作检测超时";
            case 704:
                return "动作不规范";
            case 705:
                return "检测被中断";
            case 706:
                return "活体检测未通过";
            case 707:
            case 708:
                return "活体检测失败";
            case 709:
                return "设备运行环境不安全";
            case 710:
                return "未获得相机权限";
            case 711:
                return "用户在准备页取消检测";
            case 712:
                return "用户取消检测";
            case 713:
                return "网络异常";
            case 714:
                return "算法初始化失败";
            case 718:
                return "授权验证失败";
            case 719:
                return "截屏检测未通过";
            case 720:
                return "结果页重新检测";
            case 721:
                return "失败结果页返回";
            case 722:
                return "成功结果页确认";
            case 735:
            case 736:
            case 737:
                return "动作不规范，请按提示完成动作";
            case 738:
                return "未获取到防Hack参数";
            default:
                return "未知错误：" + code;
        }
    }
}
