/*
 * Wraps one native face detector that runs detection, tracking, quality and liveness checks. init
 * copies the model folder out of the app assets, creates the handle from five model files and
 * starts a worker thread. pushFrame sends each frame straight to checkFrame and, while running is
 * true, also queues it for the worker, which takes a frame, runs detectTrack on it and empties the
 * queue. Results reach resultListener through notifyResult, and failures reach errorListener
 * through notifyError. Calls that check the handle are rejected with code 20009 once it is 0, and
 * destroy stops the worker before freeing the handle.
 */
package cn.lansatec;

import android.content.Context;
import android.text.TextUtils;

import lansatec.live.api.LiveApi;
import lansatec.live.define.CwFaceErrcode;
import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.entity.live.FaceLivingImg;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 人脸检测+质量+活体
 */
public class FaceDetector {

    public static final int SUCCESS_CODE = 0;

    /**
     * Passed as the first onResult argument for every error from this class, where the capture and
     * recognizer classes pass 2, 3 or 4.
     */
    public static final int FAILURE_CODE = 1;

    /** TAG */
    private static final String TAG = "FaceDetectSdk";

    /** 模型路径 */
    private static final String MODEL_DIR = "live_models_7_4_2_20220310_fliveness";

    /**
     * Each model path is relative to the copied MODEL_DIR folder and is joined to the app files
     * directory only in init.
     */
    private static final String DETECTOR_MODEL = MODEL_DIR + File.separator + "faceDetector3_27_dpn";

    private static final String FACE_QUALITY_MODEL = MODEL_DIR + File.separator + "faceanalyze_20210705_quality191.dpn";

    private static final String LIVENESS_MODEL = MODEL_DIR + File.separator + "liveness220121_attack119.dpn";

    private static final String KEYPT_DETECT_MODEL = MODEL_DIR + File.separator + "keypt_detect_model_sdm_9pts.bin";

    private static final String KEYPT_TRACK_MODEL = MODEL_DIR + File.separator + "keypt_track_model_sdm_9pts.bin";

    /** native handle */
    private long handle = 0;
    /**
     * 帧队列
     */
    private final PriorityBlockingQueue<FaceDetectFrame> frameQueue = new PriorityBlockingQueue<>();
    /**
     * 是否执行检测
     */
    private volatile boolean running;

    /**
     * 工作线程
     */
    private Thread workerThread;

    /**
     * 处理回调
     */
    private FaceDetectCallback resultListener;

    /**
     * 异常回调
     */
    private ResultCallback errorListener;

    /** 推帧数 */
    private int pushCount;
    /** 真实检测帧数 */
    private int detectCount;
    /** FPS计时点 */
    private long fpsStartTime;

    /**
     * Called only from detectTrack, on whichever thread runs it, so the listener may be called
     * from the worker thread.
     */
    private void notifyResult(int to_next_stage, int errCode, int faceCount, FaceInfo[] face_info, FaceDetectFrame detectFrame) {
        if (null != resultListener) resultListener.onFaceDetected(to_next_stage, errCode, faceCount, face_info, detectFrame);
    }

    /**
     * Does nothing without a listener; destroy clears it, so errors after a successful destroy are
     * not reported.
     */
    private void notifyError(int errCode, String method, String param) {
        if (null != errorListener) errorListener.onResult(FAILURE_CODE, errCode, method, param);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param userId  用户标识
     * @param licence 授权信息
     * @return 错误码
     */
    public int init(Context context, String userId, String licence) {
        String newFacetectModelPath = context.getFilesDir().getAbsolutePath() + File.separator;
        // Called on every init, before the old handle is checked.
        AssetsUtil.copyAsset(context, MODEL_DIR, newFacetectModelPath);

        //销毁之前的旧handle
        if (0 != handle) {
            // destroy also stops and joins the old worker and clears both listeners, which must
            // then be set again.
            destroy();
        }

        String faceDetectModelPath = newFacetectModelPath + DETECTOR_MODEL;
        String targetFileModelPath = newFacetectModelPath + FACE_QUALITY_MODEL;
        String livingModelPath = newFacetectModelPath + LIVENESS_MODEL;
        String faceKeyPtDetectFilePath = newFacetectModelPath + KEYPT_DETECT_MODEL;
        String faceKeyPtTrackFilePath = newFacetectModelPath + KEYPT_TRACK_MODEL;
        CwFaceErrcode error = new CwFaceErrcode();

        //创建新的handle
        handle = LiveApi.getInstance().cwCreateDetector(error, 0, userId, context.getPackageName(), licence ,
                faceDetectModelPath,
                faceKeyPtDetectFilePath, faceKeyPtTrackFilePath,
                targetFileModelPath, livingModelPath);
        LoggerUtil.w("cm_init", 0 != handle ? "success" : String.format("cwErrCode(%d)", error.getValue()));
        // Fails when the handle is 0 or the code is non-zero; a 0 handle with code 0 also comes
        // here, so init then returns 0 without starting the worker.
        if (0 == handle || error.getValue() != 0){
            notifyError(error.getValue(), "cwCreateHandle", "cwCreateDetector");
            return error.getValue();
        }
        //启动工作线程
        workerThread = new Thread(new DetectWorker(), "cwFaceDetect");
        // The worker waits for setRunning(true); until then pushFrame queues nothing.
        workerThread.start();
        return 0;
    }

    /**
     * 设置组件参数
     * @param param 参数键
     * @param value 参数值
     * @return 错误码
     */
    public int setParam(String param, float value) {
        // With no handle, 20009 is reported but -1 is returned; a null native result is reported
        // and returned as -1.
        if (0 == handle) {
            notifyError(20009, "cwSetParams", "NULL");
            return -1;
        }
        CwFaceErrcode error = LiveApi.getInstance().cwSetParam(handle, param, new FloatParam(value));
        if (null != error && 0 == error.getValue()) return 0;
        notifyError(null == error ? -1 : error.getValue(), "cwSetParams", "cwSetParam");
        return null != error ? error.getValue() : -1;
    }

    /**
     * JAVA 主动推帧检测-- 提交检测
     *
     * @param checkFrame 检测帧
     * @return 错误码
     */
    public CwFaceErrcode checkFrame(CheckFrame checkFrame) {
        // Runs synchronously on the calling thread and returns null, not an error object, when
        // there is no handle.
        if (0 == handle) {
            notifyError(20009, "cwCheckFrame", "");
            return null;
        }

        return LiveApi.getInstance().cwCheckFrame(handle, checkFrame);
    }

    /**
     * JAVA 批量推帧检测--提交检测
     *
     * @param images 批量检测的图片
     * @return 错误码
     */
    public CwFaceErrcode screenCheck(List<CheckFrame> images, BooleanValue contract) {
        if (0 == handle) {
            notifyError(20009, "cwScreenCheck", "");
            return null;
        }
        // The batch list and contract flag go straight to the native call; null is returned when
        // there is no handle.
        return LiveApi.getInstance().cwScreenCheck(handle, images, contract);
    }

    /**
     * 获取活体抓拍图
     *
     * @param kind 图片类型
     * @param w    宽
     * @param h    高
     * @return 抓拍图，无图时为null
     */
    public FaceLivingImg getLivingImage(int kind, int w, int h) {
        if (0 == handle) {
            notifyError(20009, "cwFaceDetect", "NULL");
            return null;
        }
        OcrResult ocrResult = new OcrResult();
        CwFaceErrcode error = LiveApi.getInstance().cwGetLivingImageSample(handle, kind, ocrResult, w, h);
        if (error.getValue() != 0) {
            notifyError(error.getValue(), "cwGetLivingImageSample", "NULL");
            return null;
        }
        // A zero status can still mean no sample: null is returned when both imageData and label
        // are null.
        if (null == ocrResult.imageData && null == ocrResult.label) return null;
        return new FaceLivingImg(ocrResult);
    }

    /**
     * 获取引擎内部配置参数
     * @param param 参数键
     * @return 参数值，失败时为null
     */
    public Float getParam(String param) {
        if (0 == handle) {
            notifyError(20009, "cwGetParams", "NULL");
            return null;
        }
        // Filled by the native call; its value is only returned when the status is 0, otherwise
        // null.
        FloatParam value = new FloatParam();
        CwFaceErrcode error = LiveApi.getInstance().cwGetParam(handle, param, value);

        if (null != error && 0 == error.getValue()) {
            return value.getValue();
        }
        notifyError(null == error ? -1 : error.getValue(), "cwGetParams", "cwGetParam");
        return null;
    }

    /**
     * 获取LIB版本号
     * @return 版本号
     */
    public String getVersion() {
        // Returns null, not an empty string, when there is no handle.
        if (0 == handle) {
            notifyError(20009, "cwGetVersion", "");
            return null;
        }
        return LiveApi.getInstance().cwGetVersion(handle);
    }

    /**
     * 外部反馈信息给组件
     *
     * @param kind        反馈的错误类型
     * @param value       反馈值
     * @param value_float 浮点反馈值
     * @return 组件返回的数据
     */
    public String infoToBackend(CwFaceErrcode kind, int value, float value_float) {
        // Returns an empty string when there is no handle.
        if (0 == handle) {
            notifyError(20009, "cwInfoToTheBackend", "");
            return "";
        }
        return LiveApi.getInstance().cwInfoToTheBackend(handle, kind, value, value_float);
    }

    /**
     * 设置处理监听
     *
     * @param listener 监听回调接口
     */
    public void setResultListener(FaceDetectCallback listener) {
        this.resultListener = listener;
    }

    /**
     * 设置异常监听
     *
     * @param listener 监听回调接口
     */
    public void setErrorListener(ResultCallback listener) {
        this.errorListener = listener;
    }

    /**
     * 推入检测帧
     *
     * @param frame 检测帧
     */
    public void pushFrame(FaceDetectFrame frame) {
        // Every pushed frame is checked at once through checkFrame on the caller's thread, whether
        // or not running is set; frame data must be non-null, as its length is read here.
        CheckFrame detectFrame = new CheckFrame();
        detectFrame.setFormat(new CwImageFormat(frame.getFormat()));
        detectFrame.setMirror(new CwImageMirror(frame.getMirror()));
        detectFrame.setAngle(new CwImageAngle(frame.getAngle()));
        detectFrame.setWidth(frame.getWidth());
        detectFrame.setHeight(frame.getHeight());
        detectFrame.setData(frame.getData());
        detectFrame.setDataLength(frame.getData().length);
        // The synchronous check always uses stage 0 and ops -1, whatever the pushed frame holds.
        detectFrame.setStage(0);
        detectFrame.setOps(-1);
        // Keeps only the last six digits of the millisecond clock, so the value wraps to 0 every
        // 1000000 ms; for example, a clock ending in 123456 gives 123456.
        detectFrame.setTimestamp(System.currentTimeMillis() % 1000000);
        detectFrame.setParamR(frame.getR());
        detectFrame.setParamG(frame.getG());
        detectFrame.setParamB(frame.getB());
        // The status returned by checkFrame is not used; with no handle it reports 20009 and
        // returns null.
        checkFrame(detectFrame);

        // 活体检测入队
        if (!running || null == workerThread) {
            // 清空队列，保证不积帧
            frameQueue.clear();
            return;
        }

        // FPS计时点初始化
        if (0 == fpsStartTime) fpsStartTime = System.currentTimeMillis();
        // 推帧计数
        pushCount++;

        // put never blocks on this unbounded queue, and take hands frames out in FaceDetectFrame's
        // natural ordering, not necessarily arrival order.
        frameQueue.put(frame);
    }

    /**
     * 设置是否执行检测
     *
     * @param running 是否执行检测
     */
    public void setRunning(boolean running) {
        // Read on each worker loop and by pushFrame; setting it to false makes pushFrame clear the
        // queue.
        this.running = running;
    }

    /**
     * 释放资源
     */
    public boolean destroy() {
        // The worker is stopped, and its frame in progress waited for, before the handle is
        // released, so that no detectTrack call runs on a handle that is about to be freed.
        setRunning(false);
        if (null != workerThread) {
            // The interrupt wakes the worker from take, which makes it return; join then waits for
            // the frame it may be processing.
            workerThread.interrupt();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the handle is then freed without the
                // worker having been confirmed stopped.
                Thread.currentThread().interrupt();
            }
        }

        // A missing handle is still reported as 20009 and false, and the listeners are kept in
        // that case.
        if (0 == handle) {
            notifyError(20009, "cwDestroyHandle", "NULL");
            return false;
        }
        // The native status is not checked, so true is returned whenever a handle existed.
        LiveApi.getInstance().cwDestroyHandle(handle);
        handle = 0;
        setResultListener(null);
        setErrorListener(null);
        return true;
    }

    /** 设置日志路径 */
    public boolean setLogDir(String logDir) {
        // A non-empty path is created when missing, even if no handle exists; a failed mkdirs
        // returns false before the handle check.
        if (!TextUtils.isEmpty(logDir)) {
            File file = new File(logDir);
            if (!file.exists() && !file.mkdirs()) return false;
        }

        if (0 == handle) {
            notifyError(20009, "cwSetLog", "");
            return false;
        }
        // An empty or null logDir is passed on unchanged.
        LiveApi.getInstance().cwSetLog(handle, true, logDir, true);
        return true;
    }

    /**
     * JAVA 清空活体检测器当前目标的历史数据
     *
     * @return 是否成功
     */
    public boolean resetLivenessTarget() {
        if (0 == handle) {
            notifyError(20009, "cwResetLivenessTarget", "");
            return false;
        }
        // Returns true once the native call is made; its outcome is not checked.
        LiveApi.getInstance().cwResetLivenessTarget(handle);
        return true;
    }

    public boolean verifyBestFace() {
        if (0 == handle) {
            notifyError(20009, "cwVerifyBestFace", "");
            return false;
        }
        FloatParam score = new FloatParam();
        // The score is filled but discarded; only a native result of 0 gives true.
        return LiveApi.getInstance().cwVerifyBestFace(handle, score) == 0;
    }

    /**
     * Runs on workerThread and handles at most one queued frame per pass, dropping any that arrive
     * during detection.
     */
    private class DetectWorker implements Runnable {

        @Override
        public void run() {
            // Stops when workerThread is interrupted; while running is false it loops again at
            // once without blocking.
            while (!workerThread.isInterrupted()) {
                if (!running) continue;
                FaceDetectFrame frame;
                try {
                    // Blocks until a frame is queued; an interrupt while waiting ends the thread.
                    frame = frameQueue.take();

                    // Frames marked -1 are converted with ImgUtil.YV12toNV21 and relabelled as
                    // format 5 before detection, so the size check in detectTrack uses the 3/2
                    // rule.
                    if (frame.getFormat() == -1){
                        frame.setFormat(5);
                        frame.setData(ImgUtil.YV12toNV21(frame.getData(), frame.getWidth(), frame.getHeight()));
                    }
                    // Uses the handle field as read now; the result reaches the listener through
                    // detectTrack's notifyResult.
                    detectTrack(handle, frame.getData(), frame.getTimestamp(), frame.getWidth(), frame.getHeight(),
                            frame.getFormat(), frame.getAngle(), frame.getMirror(), frame.getOps(), frame.getStage(), frame.getMaxFaceNum(),
                            frame.getR(), frame.getG(), frame.getB());
                    detectCount++;

                    // Once more than 1000 ms have passed since fpsStartTime, both counts are
                    // logged and reset; for example, 25 pushes and 10 detections in that span log
                    // 25 and 10. The queue is then emptied, so frames pushed during detection are
                    // skipped.
                    if (System.currentTimeMillis() - fpsStartTime > 1000) {
                        // 统计推帧数和检测帧数
                        LoggerUtil.i(TAG, String.format(Locale.CHINA,
                                "每秒推帧率：%d，每秒检测帧率：%d", pushCount, detectCount));
                        // 重置FPS计时点
                        fpsStartTime = System.currentTimeMillis();
                        pushCount = 0;
                        detectCount = 0;
                    }

                    // 清空队列，保证不积帧
                    frameQueue.clear();
                } catch (InterruptedException e) {
                    // 被中断时结束线程
                    return;
                }
            }
        }
    }

    /**
     * 检测+跟踪
     * @param handle    native handle
     * @param data      图像数据
     * @param timestamp 时间戳
     * @param imgWidth  宽
     * @param imgHeight 高
     * @param format    图像格式
     * @param angle     角度
     * @param mirror    镜像
     * @param ops       检测操作
     * @param detectStage 阶段值
     * @param maxFaceNum 最大输出人脸数
     * @return 错误码
     */
    public int detectTrack(long handle,
                           byte[] data, long timestamp, int imgWidth, int imgHeight,
                           int format, int angle, int mirror,
                           int ops, int detectStage, int maxFaceNum,
                           int r, int g, int b) {
        // A 0 handle returns 20009 and null data returns 20000, each also reported to the error
        // listener.
        if (0 == handle) {
            notifyError(20009, "cwFaceDetect", "NULL");
            return 20009;
        } else if (null == data) {
            notifyError(20000, "cwFaceDetect", "NULL");
            return 20000;
        }
        // 检验图片数据位数否符合单次检测要求
        boolean isDataEnable = true;
        int dataLen = data.length;
        // Expected byte count per format for a 640x480 frame: 0 needs 307200, 1 needs 921600, 2
        // needs 1228800, and 3 to 5 need 460800; other formats are not checked.
        switch (format) {
            case 0:
                isDataEnable = dataLen == imgWidth * imgHeight;
                break;
            case 1:
                isDataEnable = dataLen == imgWidth * imgHeight * 3;
                break;
            case 2:
                isDataEnable = dataLen == imgWidth * imgHeight * 4;
                break;
            case 3:
            case 4:
            case 5:
                isDataEnable = dataLen == imgWidth * imgHeight * 3 / 2;
                break;
            default: // 其他格式不校验
                break;
        }

        // 数据校验未通过时提示错误码
        if (!isDataEnable) {
            notifyError(20001, "cwFaceDetect", "NULL");
            return 20001;
        }

        CheckFrame detectFrame = new CheckFrame();
        detectFrame.setFormat(new CwImageFormat(format));
        detectFrame.setMirror(new CwImageMirror(mirror));
        detectFrame.setAngle(new CwImageAngle(angle));
        detectFrame.setWidth(imgWidth);
        detectFrame.setHeight(imgHeight);
        detectFrame.setData(data);
        detectFrame.setDataLength(data.length);
        detectFrame.setStage(0);
        // The frame gets stage 0 and carries detectStage in its ops field, while the ops argument
        // goes to the native call separately.
        detectFrame.setOps(detectStage);
        detectFrame.setTimestamp(timestamp);
        detectFrame.setParamR(r);
        detectFrame.setParamG(g);
        detectFrame.setParamB(b);

        // The output array is sized by maxFaceNum; a negative value throws
        // NegativeArraySizeException, and 0 leaves room for no faces.
        LiveData[] faceInfo_ret = new LiveData[maxFaceNum];
        // Both holders start at 0 and are filled by the native call with the face count and the
        // next-stage value.
        IntHolder faceInfo_num = new IntHolder(0);
        IntHolder to_next_stage = new IntHolder(0);

        // 调用检测跟踪
        CwFaceErrcode cwFaceErrcode = LiveApi.getInstance().cwFaceDetectTrack(handle, detectFrame, faceInfo_ret, maxFaceNum,
                faceInfo_num, to_next_stage, ops);

        LoggerUtil.i("cm_cwFaceDetectTrack", "face=" + faceInfo_num.value + " err=" + cwFaceErrcode.getValue() + " to_next_stage = " + to_next_stage.value);

        FaceInfo[] face_info = null;
        // face_info stays null when no face is found, and the listener then gets a count of 0 with
        // a null array.
        if (faceInfo_num.getValue() > 0) {
            face_info = new FaceInfo[faceInfo_num.getValue()];
            for (int i= 0; i < faceInfo_num.getValue(); i ++){
                // Assumes the native side never reports more faces than maxFaceNum,
                // otherwise this index runs past the array.
                face_info[i] = new FaceInfo(faceInfo_ret[i]);
            }
        }

        // The result frame is built from this call's arguments, including ops and detectStage, and
        // goes to the listener with the native code and face count.
        FaceDetectFrame resultFrame = new FaceDetectFrame(data, data.length, imgWidth, imgHeight,
                mirror, format, angle, ops, detectStage, maxFaceNum);
        notifyResult(to_next_stage.getValue(), cwFaceErrcode.getValue(), faceInfo_num.getValue(), face_info, resultFrame);
        return cwFaceErrcode.getValue();
    }

}
