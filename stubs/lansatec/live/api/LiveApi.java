/*
 * Stand-in for the native face detection / quality / liveness engine (lansatec.live.api.LiveApi,
 * a JNI library that cannot be had here). It keeps the calls cn.lansatec.FaceDetector makes and
 * does their work in Java from the input:
 * - a frame's luminance comes from its format (0 grey, 1 BGR, 2 BGRA, 3-5 YUV 4:2:0 whose first
 *   w*h bytes are the luminance, 6 JPEG decoded); the face is the bounding box of the pixels whose
 *   luminance is at least 128, and a frame without such pixels holds no face;
 * - per handle it keeps the frame with the largest face as the best face; the living image sample
 *   is that face as JPEG with a text of what the session saw as the hack params;
 * - the engine's own action analysis is not rebuilt: the requested action counts as done on a
 *   frame that holds a face.
 * The licence check stays in force: cwCreateDetector refuses every licence (no handle, 718). Every
 * other call works on any non-zero handle; a zero handle is an error (20009).
 */
package lansatec.live.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.lansatec.BooleanValue;
import cn.lansatec.CheckFrame;
import cn.lansatec.FloatParam;
import cn.lansatec.IntHolder;
import cn.lansatec.LiveData;
import cn.lansatec.OcrResult;
import lansatec.live.define.CwFaceErrcode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 人脸检测+质量+活体引擎
 */
public class LiveApi {

    private static final String TAG = "LiveApi";

    /** 引擎版本号 */
    private static final String VERSION = "lansatec-live-java-standin-1.0";

    /** 亮度不低于此值的像素属于人脸 */
    private static final int FACE_LUMA = 128;

    /** 日志文件名 */
    private static final String LOG_FILE = "lansatec_live.log";

    private static final LiveApi INSTANCE = new LiveApi();

    /** 句柄对应的会话 */
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();

    public static LiveApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建检测器。授权一律不通过：返回0（无句柄），错误码718。
     */
    public long cwCreateDetector(CwFaceErrcode error, int type, String userId, String packageName, String licence,
                                 String detectModelPath, String keyPtDetectModelPath, String keyPtTrackModelPath,
                                 String qualityModelPath, String livenessModelPath) {
        error.setValue(CwFaceErrcode.CW_FACE_LICENCE_ERR);
        return 0;
    }

    /**
     * 设置参数，按句柄保存
     */
    public CwFaceErrcode cwSetParam(long handle, String param, FloatParam value) {
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        if (TextUtils.isEmpty(param) || null == value) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_PARAM_ERR);
        Session session = session(handle);
        synchronized (session) {
            session.params.put(param, value.getValue());
        }
        return new CwFaceErrcode(CwFaceErrcode.CW_FACE_OK);
    }

    /**
     * 读取之前设置的参数；未设置过的参数返回20003
     */
    public CwFaceErrcode cwGetParam(long handle, String param, FloatParam value) {
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        Session session = session(handle);
        synchronized (session) {
            Float kept = session.params.get(param);
            if (null == kept) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_PARAM_ERR);
            value.setValue(kept);
        }
        return new CwFaceErrcode(CwFaceErrcode.CW_FACE_OK);
    }

    /**
     * 检查一帧：有人脸返回0，无人脸20002；不改变会话
     */
    public CwFaceErrcode cwCheckFrame(long handle, CheckFrame frame) {
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        if (null == frame || null == frame.data) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_EMPTY_FRAME_ERR);
        Pixels pixels = Pixels.of(frame);
        if (null == pixels) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_FRAME_ERR);
        return new CwFaceErrcode(null == pixels.findFace() ? CwFaceErrcode.CW_FACE_NO_FACE : CwFaceErrcode.CW_FACE_OK);
    }

    /**
     * 截屏检测：任一图像中没有人脸时置位flag（true），否则flag为false。
     * 返回0，或第一张无法读取的图像的错误码（该图像按无人脸计）。
     */
    public CwFaceErrcode cwScreenCheck(long handle, List<CheckFrame> images, BooleanValue flag) {
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        if (null == images) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_EMPTY_FRAME_ERR);
        boolean noFace = false;
        int code = CwFaceErrcode.CW_FACE_OK;
        for (CheckFrame image : images) {
            int imageCode = cwCheckFrame(handle, image).getValue();
            if (CwFaceErrcode.CW_FACE_OK == imageCode) continue;
            noFace = true;
            if (CwFaceErrcode.CW_FACE_OK == code && CwFaceErrcode.CW_FACE_NO_FACE != imageCode) code = imageCode;
        }
        flag.setFlag(noFace);
        return new CwFaceErrcode(code);
    }

    /**
     * 活体抓拍图：最佳人脸的JPEG（w、h都大于0时缩放到w*h），label为会话所见（防Hack参数），
     * crop为人脸框，frameCount为有人脸的帧数，quality为人脸框内亮像素占比。
     * 还没有最佳人脸时返回0且不写入任何内容。kind不区分，样本只有最佳人脸一种。
     */
    public CwFaceErrcode cwGetLivingImageSample(long handle, int kind, OcrResult result, int w, int h) {
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        Session session = session(handle);
        synchronized (session) {
            if (null == session.bestFace) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_OK);
            int[] colors = session.bestFace;
            int outWidth = session.bestBox[2];
            int outHeight = session.bestBox[3];
            if (w > 0 && h > 0) {
                colors = scale(colors, outWidth, outHeight, w, h);
                outWidth = w;
                outHeight = h;
            }
            Bitmap bitmap = Bitmap.createBitmap(colors, outWidth, outHeight, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
            bitmap.recycle();
            result.setImageData(jpeg.toByteArray());
            result.label = session.report();
            result.setCropX(session.bestBox[0]);
            result.setCropY(session.bestBox[1]);
            result.setCropWidth(session.bestBox[2]);
            result.setCropHeight(session.bestBox[3]);
            result.setFrameCount(session.faceFrames);
            result.setQuality(session.bestScore);
            result.setStatus(CwFaceErrcode.CW_FACE_OK);
        }
        return new CwFaceErrcode(CwFaceErrcode.CW_FACE_OK);
    }

    /**
     * 版本号
     */
    public String cwGetVersion(long handle) {
        if (0 == handle) return null;
        return VERSION;
    }

    /**
     * 外部反馈：记入会话（随防Hack参数一并给出），返回会话所见的文本
     */
    public String cwInfoToTheBackend(long handle, CwFaceErrcode kind, int value, float valueFloat) {
        if (0 == handle) return "";
        Session session = session(handle);
        synchronized (session) {
            session.feedback.add(String.format(Locale.US, "%d:%d:%s",
                    kind.getValue(), value, Float.toString(valueFloat)));
            return session.report();
        }
    }

    /**
     * 销毁句柄：忘掉该句柄的会话
     */
    public int cwDestroyHandle(long handle) {
        if (0 == handle) return CwFaceErrcode.CW_FACE_HANDLE_ERR;
        sessions.remove(handle);
        return CwFaceErrcode.CW_FACE_OK;
    }

    /**
     * 设置日志：enable为true且logDir非空时，每次检测跟踪写一行到logDir/lansatec_live.log；
     * printLog为true时同一行也打到logcat
     */
    public int cwSetLog(long handle, boolean enable, String logDir, boolean printLog) {
        if (0 == handle) return CwFaceErrcode.CW_FACE_HANDLE_ERR;
        Session session = session(handle);
        synchronized (session) {
            session.logFile = enable && !TextUtils.isEmpty(logDir) ? new File(logDir, LOG_FILE) : null;
            session.printLog = printLog;
        }
        return CwFaceErrcode.CW_FACE_OK;
    }

    /**
     * 清空当前目标的历史数据（帧计数、最佳人脸、反馈），参数与日志设置保留
     */
    public int cwResetLivenessTarget(long handle) {
        if (0 == handle) return CwFaceErrcode.CW_FACE_HANDLE_ERR;
        Session session = session(handle);
        synchronized (session) {
            session.reset();
        }
        return CwFaceErrcode.CW_FACE_OK;
    }

    /**
     * 校验最佳人脸：存在最佳人脸时返回0，score为其人脸框内亮像素占比；否则20004
     */
    public int cwVerifyBestFace(long handle, FloatParam score) {
        if (0 == handle) return CwFaceErrcode.CW_FACE_HANDLE_ERR;
        Session session = session(handle);
        synchronized (session) {
            if (null == session.bestFace) return CwFaceErrcode.CW_FACE_NO_BEST_FACE;
            score.setValue(session.bestScore);
        }
        return CwFaceErrcode.CW_FACE_OK;
    }

    /**
     * 检测+跟踪。有人脸：返回0，faceNum为1（maxNum为0时为0），out[0]填人脸框（eyeInfo）、
     * 有人脸的帧数、质量（lightInfo：left=亮像素占比即置信度，right=框内平均亮度/255）、
     * 帧亮度与时间戳；ops大于0时toNextStage为1（动作算作完成）。无人脸：返回20002，faceNum为0。
     */
    public CwFaceErrcode cwFaceDetectTrack(long handle, CheckFrame frame, LiveData[] out, int maxNum,
                                           IntHolder faceNum, IntHolder toNextStage, int ops) {
        faceNum.setValue(0);
        toNextStage.setValue(0);
        if (0 == handle) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_HANDLE_ERR);
        if (null == frame || null == frame.data) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_EMPTY_FRAME_ERR);
        Pixels pixels = Pixels.of(frame);
        if (null == pixels) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_FRAME_ERR);
        Face face = pixels.findFace();
        Session session = session(handle);
        synchronized (session) {
            session.frames++;
            session.log(String.format(Locale.US, "ts=%d ops=%d size=%dx%d face=%s",
                    frame.timestamp, ops, pixels.width, pixels.height,
                    null == face ? "none" : face.x + "," + face.y + "," + face.width + "," + face.height));
            if (null == face) return new CwFaceErrcode(CwFaceErrcode.CW_FACE_NO_FACE);
            session.faceFrames++;
            if (null == session.bestFace || face.width * face.height > session.bestBox[2] * session.bestBox[3]) {
                session.bestFace = pixels.crop(face);
                session.bestBox = new int[]{face.x, face.y, face.width, face.height};
                session.bestFrameSize = new int[]{pixels.width, pixels.height};
                session.bestScore = face.score;
            }
            if (maxNum > 0) {
                LiveData data = new LiveData();
                data.stateCode = CwFaceErrcode.CW_FACE_OK;
                data.frameCount = session.faceFrames;
                data.eyeInfo.x = face.x;
                data.eyeInfo.y = face.y;
                data.eyeInfo.width = face.width;
                data.eyeInfo.height = face.height;
                data.faceFeature.score = face.score;
                data.lightInfo.left = face.score;
                data.lightInfo.right = face.meanLuma / 255f;
                data.frameMetrics.brightness = pixels.meanLuma() / 255f;
                data.frameMetrics.timestamp = frame.timestamp;
                out[0] = data;
                faceNum.setValue(1);
            }
            toNextStage.setValue(ops > 0 ? 1 : 0);
        }
        return new CwFaceErrcode(CwFaceErrcode.CW_FACE_OK);
    }

    private Session session(long handle) {
        Session session = sessions.get(handle);
        if (null == session) {
            sessions.putIfAbsent(handle, new Session());
            session = sessions.get(handle);
        }
        return session;
    }

    /** 最近邻缩放 */
    private static int[] scale(int[] colors, int width, int height, int outWidth, int outHeight) {
        int[] scaled = new int[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            int sy = y * height / outHeight;
            for (int x = 0; x < outWidth; x++) {
                scaled[y * outWidth + x] = colors[sy * width + x * width / outWidth];
            }
        }
        return scaled;
    }

    /**
     * 一个句柄的会话
     */
    private static final class Session {
        final Map<String, Float> params = new HashMap<>();
        /** 检测跟踪的帧数 */
        int frames;
        /** 有人脸的帧数 */
        int faceFrames;
        /** 最佳人脸（ARGB），人脸框 x,y,w,h，所在帧的宽高，亮像素占比 */
        int[] bestFace;
        int[] bestBox;
        int[] bestFrameSize;
        float bestScore;
        /** 外部反馈 */
        final List<String> feedback = new ArrayList<>();
        File logFile;
        boolean printLog;

        void reset() {
            frames = 0;
            faceFrames = 0;
            bestFace = null;
            bestBox = null;
            bestFrameSize = null;
            bestScore = 0;
            feedback.clear();
        }

        /** 会话所见：帧数、有人脸的帧数、最佳人脸框及其帧尺寸、外部反馈 */
        String report() {
            StringBuilder text = new StringBuilder();
            text.append("frames=").append(frames).append(";faceFrames=").append(faceFrames);
            if (null == bestBox) {
                text.append(";bestFace=none");
            } else {
                text.append(String.format(Locale.US, ";bestFace=%d,%d,%d,%d;frameSize=%dx%d;score=%.3f",
                        bestBox[0], bestBox[1], bestBox[2], bestBox[3], bestFrameSize[0], bestFrameSize[1], bestScore));
            }
            if (!feedback.isEmpty()) text.append(";feedback=").append(TextUtils.join(",", feedback));
            return text.toString();
        }

        void log(String line) {
            if (printLog) Log.i(TAG, line);
            if (null == logFile) return;
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(line + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log: " + e.getMessage());
            }
        }
    }

    /**
     * 人脸框与其统计
     */
    private static final class Face {
        int x;
        int y;
        int width;
        int height;
        /** 框内亮像素占比 */
        float score;
        /** 框内平均亮度 */
        float meanLuma;
    }

    /**
     * 一帧图像：宽高、亮度，以及按格式取像素颜色
     */
    private static final class Pixels {
        final int width;
        final int height;
        final int format;
        final byte[] data;
        /** 格式6解码后的颜色 */
        final int[] argb;
        final int[] luma;

        private Pixels(int width, int height, int format, byte[] data, int[] argb) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.data = data;
            this.argb = argb;
            this.luma = new int[width * height];
            for (int i = 0; i < luma.length; i++) {
                luma[i] = lumaAt(i);
            }
        }

        /**
         * 按格式读取一帧；数据与格式、宽高不符或无法解码时为null
         */
        static Pixels of(CheckFrame frame) {
            int format = frame.format.getValue();
            int w = frame.width;
            int h = frame.height;
            byte[] data = frame.data;
            if (6 == format) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (null == bitmap) return null;
                int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Pixels pixels = new Pixels(bitmap.getWidth(), bitmap.getHeight(), format, data, colors);
                bitmap.recycle();
                return pixels;
            }
            if (w <= 0 || h <= 0) return null;
            int need;
            switch (format) {
                case 0:
                    need = w * h;
                    break;
                case 1:
                    need = w * h * 3;
                    break;
                case 2:
                    need = w * h * 4;
                    break;
                case 3:
                case 4:
                case 5:
                    need = w * h * 3 / 2;
                    break;
                default:
                    return null;
            }
            if (data.length < need) return null;
            return new Pixels(w, h, format, data, null);
        }

        private int lumaAt(int i) {
            switch (format) {
                case 1:
                    return luma(data[i * 3 + 2] & 0xff, data[i * 3 + 1] & 0xff, data[i * 3] & 0xff);
                case 2:
                    return luma(data[i * 4 + 2] & 0xff, data[i * 4 + 1] & 0xff, data[i * 4] & 0xff);
                case 6:
                    return luma((argb[i] >> 16) & 0xff, (argb[i] >> 8) & 0xff, argb[i] & 0xff);
                default:
                    // 灰度图与YUV的前w*h字节即亮度
                    return data[i] & 0xff;
            }
        }

        private static int luma(int r, int g, int b) {
            return (299 * r + 587 * g + 114 * b) / 1000;
        }

        /** 像素颜色（ARGB） */
        int colorAt(int x, int y) {
            int i = y * width + x;
            switch (format) {
                case 0:
                    return rgb(data[i] & 0xff, data[i] & 0xff, data[i] & 0xff);
                case 1:
                    return rgb(data[i * 3 + 2] & 0xff, data[i * 3 + 1] & 0xff, data[i * 3] & 0xff);
                case 2:
                    return rgb(data[i * 4 + 2] & 0xff, data[i * 4 + 1] & 0xff, data[i * 4] & 0xff);
                case 6:
                    return argb[i] | 0xff000000;
                default:
                    return yuvAt(x, y);
            }
        }

        /** YUV 4:2:0：3 为 I420（U、V平面），4 为 NV12（UV交错），5 为 NV21（VU交错） */
        private int yuvAt(int x, int y) {
            int cw = width / 2;
            int ch = height / 2;
            int u = 128;
            int v = 128;
            if (cw > 0 && ch > 0) {
                int cx = Math.min(x / 2, cw - 1);
                int cy = Math.min(y / 2, ch - 1);
                int base = width * height;
                if (3 == format) {
                    u = data[base + cy * cw + cx] & 0xff;
                    v = data[base + cw * ch + cy * cw + cx] & 0xff;
                } else {
                    int i = base + cy * cw * 2 + cx * 2;
                    int first = data[i] & 0xff;
                    int second = data[i + 1] & 0xff;
                    u = 4 == format ? first : second;
                    v = 4 == format ? second : first;
                }
            }
            float c = 1.164f * Math.max(0, (data[y * width + x] & 0xff) - 16);
            int r = clamp(c + 1.596f * (v - 128));
            int g = clamp(c - 0.813f * (v - 128) - 0.391f * (u - 128));
            int b = clamp(c + 2.018f * (u - 128));
            return rgb(r, g, b);
        }

        private static int clamp(float value) {
            return Math.max(0, Math.min(255, Math.round(value)));
        }

        private static int rgb(int r, int g, int b) {
            return 0xff000000 | (r << 16) | (g << 8) | b;
        }

        /** 全帧平均亮度 */
        float meanLuma() {
            long sum = 0;
            for (int value : luma) sum += value;
            return (float) sum / luma.length;
        }

        /**
         * 人脸 = 亮度不低于128的像素的外接框；没有这样的像素时为null
         */
        Face findFace() {
            int left = width;
            int top = height;
            int right = -1;
            int bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (luma[y * width + x] >= FACE_LUMA) {
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        if (y > bottom) bottom = y;
                    }
                }
            }
            if (right < 0) return null;
            Face face = new Face();
            face.x = left;
            face.y = top;
            face.width = right - left + 1;
            face.height = bottom - top + 1;
            long bright = 0;
            long sum = 0;
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    int value = luma[y * width + x];
                    sum += value;
                    if (value >= FACE_LUMA) bright++;
                }
            }
            float area = face.width * face.height;
            face.score = bright / area;
            face.meanLuma = sum / area;
            return face;
        }

        /** 人脸框内的颜色（ARGB） */
        int[] crop(Face face) {
            int[] colors = new int[face.width * face.height];
            for (int y = 0; y < face.height; y++) {
                for (int x = 0; x < face.width; x++) {
                    colors[y * face.width + x] = colorAt(face.x + x, face.y + y);
                }
            }
            return colors;
        }
    }
}
