/*
 * Wraps a native face-analysis session for detecting and cropping faces in a bitmap. cwInit copies
 * the model files from assets into the app's files directory, creates the session handle, sets one
 * parameter and records the start time. cwClipFace needs that handle and returns null until cwInit
 * succeeds. It sends the bitmap as a frame, then crops one bitmap for each detected face box.
 * cwRelease frees the handle and zeroes it, so calling cwInit again starts a new session.
 */
package cn.lansatec.libproject.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import lansatec.live.api.OcrContract;
import lansatec.live.define.CwFaceErrcode;
import lansatec.live.define.CwImageAngle;
import lansatec.live.define.CwImageFormat;
import lansatec.live.define.CwImageMirror;

import cn.lansatec.LiveData;
import cn.lansatec.IntRect;
import cn.lansatec.FloatParam;
import cn.lansatec.CheckFrame;
import cn.lansatec.IntHolder;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.assets.AssetsUtil;

import java.io.File;

/**
 * 人脸抠图Sdk封装，方便使用。
 */
public class FaceClipSdk {
    private static final String TAG = "FaceDetectSdk";

    /**
     * Zero means no live session; cwClipFace and cwRelease both check for it.
     */
    private long sessionHandle;//  人脸检测句柄
    /**
     * Base for frame timestamps; cwInit sets it and cwRelease clears it.
     */
    private static long initTimeMillis;//  初始化时间毫秒数
    private static final String MODEL_DIR = "live_models_7_4_2_20220310_fliveness";// 模型所在目录
    private static final String QUALITY_MODEL = MODEL_DIR + File.separator+ "faceanalyze_20210705_quality191.dpn";// 质量模型所在路径
    private static final String LIVENESS_MODEL = MODEL_DIR + File.separator+ "liveness220121_attack119.dpn";// 活体模型所在路径
    private static final String DETECT_MODEL = MODEL_DIR + File.separator+ "faceDetector3_27_dpn";// 检测模型所在路径
    private static final String KEYPT_DETECT_MODEL = MODEL_DIR + File.separator+ "keypt_detect_model_sdm_9pts.bin";// 图像检测关键点模型所在路径
    private static final String KEYPT_TRACK_MODEL = MODEL_DIR + File.separator+ "keypt_track_model_sdm_9pts.bin";// 视频追踪关键点模型所在路径

    //传入原图，自动进行人脸检测，裁剪人脸图
    public Bitmap[] cwClipFace(Bitmap yuanbitmap,int needCount,float maxFaceRatio,float ratio) {
        // Returns null both when there is no session and when no face is found, so callers cannot
        // tell the two cases apart from the result alone.
        if (sessionHandle == 0) {
            return null;
        }
        // 如果原图为空，从后续操作都不进行
        String errorMessage = "";
        // 图像为空
        if (yuanbitmap == null || yuanbitmap.getWidth() == 0 || yuanbitmap.getHeight() == 0) {
            errorMessage = "人脸裁剪失败，原图为空";
        } else {//图像不为空
            //设置对应图像参数（参考人脸检测及追踪）
            OcrContract.getIntrance().setParam(sessionHandle, "maxFaceNumPerImg", new FloatParam(needCount));
            //把图片转换到数组
            byte[] imgdata = ImgUtil.bitmapToByte(yuanbitmap, Bitmap.CompressFormat.JPEG, 100);
            CheckFrame frame = new CheckFrame();
            frame.format = new CwImageFormat(6);
            frame.mirror = new CwImageMirror(0);
            frame.angle = new CwImageAngle(0);
            frame.width = yuanbitmap.getWidth();
            frame.height = yuanbitmap.getHeight();
            frame.data = imgdata;
            frame.dataLength = imgdata.length;
            frame.stage = 0;
            frame.ops = 1;
            // Keeps the timestamp between 1 and 1,000,000 and never zero: 2,500,000 ms after init
            // gives 500,000 + 1 = 500,001.
            frame.timestamp = (System.currentTimeMillis() - initTimeMillis) % 1000000 + 1;
            frame.paramR = 0;
            frame.paramG = 0;
            frame.paramB = 0;
            frame.threshold = 0.0f;
            // Output buffers are sized to needCount, and maxFaceNumPerImg is set to the same value
            // on every call, so the detector is capped at the buffer length.
            LiveData[] data = new LiveData[needCount];
            IntHolder number = new IntHolder(0);
            IntHolder statusCode = new IntHolder(0);
            CwFaceErrcode curCode = OcrContract.getIntrance().detect(sessionHandle, frame, data, needCount, number, statusCode, 16);
            //数量大于0表示检测到人脸
            if (number.getValue() > 0) {
                Log.e(TAG, "cwClipFace: " + number.getValue());
                // The result array has one entry per detected face, in the order the detector
                // returned them; maxFaceRatio and ratio are passed through unchanged to
                // ImgUtil.cwClipBitmap.
                Bitmap[] bitmaps = new Bitmap[number.getValue()];
                for (int i = 0; i < number.getValue(); i++) {
                    // eyeInfo holds the box as x, y, width and height; cwClipBitmap takes its
                    // edges.
                    IntRect faceRect = data[i].eyeInfo;
                    int x = faceRect.x;
                    int y = faceRect.y;
                    int right = x + faceRect.width;
                    int bottom = y + faceRect.height;
                    bitmaps[i] = ImgUtil.cwClipBitmap(yuanbitmap,x,y,right,bottom,maxFaceRatio,ratio,null);
                }
                return bitmaps;
            } else {//人脸数量小于1
                // Combines the detected count with the detector's error code for the log; the same
                // message path handles an empty source bitmap.
                errorMessage = "人脸裁剪失败，人脸数量 = " + number.getValue() + "，错误码：" + curCode.getValue();
            }
        }
        LoggerUtil.e(errorMessage);
        return null;
    }


    //初始化
    public boolean cwInit(Context context,String mAppid,String apikey) {
        String mRootPath = context.getFilesDir().getAbsolutePath() + File.separator;//  模型所在根目录
        //        将模型拷贝到指定路径
        AssetsUtil.copyAsset(context, MODEL_DIR, mRootPath);

        if (0 != sessionHandle) {
            //  释放原句柄
            cwRelease();
        }
        String detectPath = mRootPath + DETECT_MODEL;//    检测模型所在路径
        String qulityPath = mRootPath + QUALITY_MODEL;//    质量模型所在路径
        String livePath = mRootPath + LIVENESS_MODEL;//  活体模型所在路径
        String markPathImg = mRootPath + KEYPT_DETECT_MODEL;//  图像检测关键点模型所在路径
        String markPathVideo = mRootPath + KEYPT_TRACK_MODEL;// 视频追踪关键点模型所在路径

        CwFaceErrcode cwFaceErrcode = new CwFaceErrcode();

        // 创建对应的session
        sessionHandle = OcrContract.getIntrance().createHandle( cwFaceErrcode,0,mAppid,context.getPackageName(), apikey,detectPath,  markPathImg,markPathVideo, qulityPath, livePath);
        // A zero handle or a nonzero error code counts as failure; the handle is forced to zero so
        // later calls see no session.
        if (0 == sessionHandle || cwFaceErrcode.getValue() != 0) {
            //  初始化错误
            sessionHandle = 0;
            return false;
        }

        //设置对应的参数
        OcrContract.getIntrance().setParam(sessionHandle, "anti_hijacking", new FloatParam(0.0f));

        //  记录初始化查询时间
        initTimeMillis = System.currentTimeMillis();
        return true;
    }

    // 释放句柄
    public void cwRelease() {
            if (sessionHandle == 0) {
                return;
            }
        OcrContract.getIntrance().releaseHandle(sessionHandle);
        sessionHandle = 0;
        initTimeMillis = 0;
    }
}
