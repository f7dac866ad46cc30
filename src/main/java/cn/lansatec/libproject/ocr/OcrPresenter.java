/*
 * Runs card OCR on camera preview frames and reports the results to a view. pushFrame keeps only
 * the newest frame in a volatile slot. A worker thread, started by initSdk, takes that frame and
 * passes it to processFrame, which detects a card and then either hands the capture to the view
 * (online mode) or recognizes it with the ID-card or bank-card SDK. Volatile flags are shared
 * between the caller of pushFrame, the worker thread and SDK callbacks: they gate capture, mark
 * recognition as busy or finished, and stop the loop. Call initSdk first, then startCapture;
 * releaseSdk joins the worker before destroying the SDKs.
 */
package cn.lansatec.libproject.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.lansatec.BaseResult;
import cn.lansatec.BankCardInfo2;
import cn.lansatec.BankCardRecognizer;
import cn.lansatec.BankCardRecognizer2;
import cn.lansatec.CardCandidate;
import cn.lansatec.CardCapture;
import cn.lansatec.DoneCallback;
import cn.lansatec.FrameAnalyzer;
import cn.lansatec.FrameProcessor;
import cn.lansatec.IdCardInfo2;
import cn.lansatec.IdCardRecognizer;
import cn.lansatec.IdCardRecognizer2;
import cn.lansatec.ResultCallback;
import cn.lansatec.ScoreCallback;
import cn.lansatec.WorkCardFrontProcessor;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardCaptureFrame;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.FpsUtil;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LoggerUtil;
import cn.lansatec.util.Util;

import java.io.File;
import java.util.Locale;

/**
 * 通用卡证 OCR Presenter
 */
public class OcrPresenter implements OcrContract.Presenter, ResultCallback {
    private OcrContract.OcrView view;
    /**
     * 通用卡证识别控制器
     */
    private CardCapture cardSdk;
    /**
     * 身份证识别控制器
     */
    private IdCardRecognizer idCardSdk;
    /**
     * 银行卡识别控制器
     */
    private BankCardRecognizer bankCardSdk;
    private Context appContext;
    private CwOcrConfig config;
    /**
     * Set by startCapture and stopCapture and read by pushFrame, so frames pushed while it is
     * false are dropped before they reach the worker.
     */
    private volatile boolean captureEnabled;
    /**
     * When true, processFrame rotates each NV21 frame 90 degrees and swaps its width and height
     * before detection.
     */
    private volatile boolean portrait;
    /**
     * Set from the current time in initSdk; saveDebugImage uses it as the per-session folder name.
     */
    private String sessionId;
    /**
     * Incremented after every saved debug image to give each file a unique zero-padded prefix.
     */
    private long saveIndex;
    /**
     * Built lazily on the worker thread from the first frame's card type, and cleared by
     * setCardType so the next frame rebuilds both.
     */
    FrameProcessor detector = null;
    FrameAnalyzer scorer = null;
    Thread processThread = null;
    /**
     * Loop condition of processRunnable; stopProcessThread clears it to end the loop.
     */
    volatile boolean processing = false;
    /**
     * Set only by releaseSdk; the worker checks it after each 1 ms sleep and breaks out even if a
     * frame is waiting.
     */
    volatile boolean stopped = false;
    /**
     * Single-slot handoff from pushFrame to the worker: a newer frame overwrites one not yet
     * taken.
     */
    volatile CardCaptureFrame pendingFrame = null;
    volatile boolean recogBusy = false;
    /**
     * Once true, processFrame ignores all frames until setCardType resets it.
     */
    volatile boolean recogDone = false;
    /**
     * Chosen in initSdk: when true, captured cards go to view.onCardCapture and the local
     * recognizers are neither created nor used.
     */
    private boolean onlineRecog = false;

    /**
     * The view receives the config and this presenter at construction, so it can call back into
     * the presenter right away.
     */
    public OcrPresenter(Context context, CwOcrConfig config, OcrContract.OcrView view) {
        this.appContext = Util.checkNotNull(context);
        this.config = Util.checkNotNull(config);
        this.view = Util.checkNotNull(view);
        view.setOcrConfig(this.config);
        view.setPresenter(this);
    }

    /**
     * 保存调试图片
     */
    private void saveDebugImage(CardCaptureFrame frame, byte[] nv21Data, int width, int height) {
        // Path is the package base dir plus Lansatec/DebugImage/Ocr/<sessionId>.
        final String dirName = Util.getPackageFileBaseDir(this.appContext)
                + File.separator + "Lansatec"
                + File.separator + "DebugImage"
                + File.separator + "Ocr"
                + File.separator + this.sessionId;
        if (!TextUtils.isEmpty(dirName)) {
            try {
                File dir = new File(dirName);
                dir.mkdirs();
                // Converts the NV21 buffer to a bitmap, passing 90 as the rotation, then outlines
                // the frame's card rectangle in red.
                Bitmap bitmap = ImgUtil.yuv2Img(nv21Data, ImageFormat.NV21, width, height, 90);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawRect(frame.getTopLeftX(), frame.getTopLeftY(), frame.getBottomRightX(), frame.getBottomRightY(), paint);
                // File name encodes index, left, top, width and height; for index 7 and rectangle
                // (10,20)-(110,80) it is 0007_org_10_20_100_60.jpg.
                final String imagePath = String.format(Locale.CHINA, "%s/%04d_org_%d_%d_%d_%d.jpg", dirName,
                        this.saveIndex++,
                        frame.getTopLeftX(),
                        frame.getTopLeftY(),
                        frame.getBottomRightX() - frame.getTopLeftX(),
                        frame.getBottomRightY() - frame.getTopLeftY());
                ImgUtil.saveJPGE_After(bitmap, imagePath, 90);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * 创建用于在相机预览中检测卡证的实例。
     *
     * @param cardType 卡证类型
     */
    public static FrameProcessor createCardDetector(int cardType) {
        // Card types 0, 1 and 2 all get a WorkCardFrontProcessor; any other type yields null.
        if (0 == cardType) {
            return new WorkCardFrontProcessor();
        } else if (1 == cardType) {
            return new WorkCardFrontProcessor();
        } else if (2 == cardType) {
            return new WorkCardFrontProcessor();
        } else {
            return null;
        }
    }

    /**
     * 创建用于识别卡证内容的实例。
     *
     * @param cardType 卡证类型
     */
    public static FrameAnalyzer createQualityScorer(int cardType) {
        // Types 0 and 1 get the ID-card analyzer and type 2 the bank-card one; pushFrame maps type
        // 3 to 2 before this is reached.
        if (0 == cardType) {
            return new IdCardRecognizer2();
        } else if (1 == cardType) {
            return new IdCardRecognizer2();
        } else if (2 == cardType) {
            return new BankCardRecognizer2();
        } else {
            return null;
        }
    }

    @Override
    public void stopCapture() {
        this.captureEnabled = false;
    }

    @Override
    public void setCardType(int cardType) {
        // Besides storing the new type, this re-enables recognition and clears detector and scorer
        // so the next processed frame builds ones that match the new type.
        this.config.cardType(cardType);
        recogBusy = false;
        recogDone = false;
        detector = null;
        scorer = null;
    }

    @Override
    public void onResult(int sdkType, int errorCode, String jniMethodName, String algoMethodName) {
        // Registered as the listener of all three SDKs in initSdk, so their native errors end up
        // here and are only logged.
        String message = String.format(Locale.CHINA,
                "cwOnNativeErrorCallback: sdkType = %d, errorCode = %d, jniMethodName = %s, algoMethodName = %s",
                sdkType, errorCode, jniMethodName, algoMethodName);
        LoggerUtil.e(message);
    }

    @Override
    public void setRotate90(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public void pushFrame(byte[] imgData, int width, int height, int colorType, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY) {
        // Frames are dropped here, on the caller's thread, while capture is off.
        if (!this.captureEnabled) {
            return;
        }
        CardCaptureFrame frame = new CardCaptureFrame();
        frame.setImgdata(imgData);
        frame.setWidth(width);
        frame.setHeight(height);
        frame.setColorType(colorType);
        frame.setTopLeftX(topLeftX);
        frame.setTopLeftY(topLeftY);
        frame.setBottomRightX(bottomRightX);
        frame.setBottomRightY(bottomRightY);
        // Type 3 is folded into 2, so a config type of 3 yields frames tagged 2 that use the
        // bank-card analyzer.
        int cardType = this.config.getCardType() == 3 ? 2 : this.config.getCardType();
        frame.setCardType(cardType);
        // Publishing through the volatile field makes the fully built frame visible to the worker
        // thread.
        pendingFrame = frame;
    }

    /**
     * Polls every millisecond for a pending frame and processes at most one at a time; exceptions
     * from processFrame are logged so the loop keeps running.
     */
    protected Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerUtil.i("Thread", "start ...");
            FpsUtil fps = new FpsUtil("处理帧率", 5);
            processing = true;
            while (processing) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException exception) {
                }
                if (stopped) {
                    break;
                }
                // Only the newest frame is kept: pushFrame overwrites pendingFrame, so frames
                // arriving while one is being processed are dropped, not queued.
                if (pendingFrame == null) {
                    continue;
                }
                // Reading the field into a local and then clearing it claims this frame; a frame
                // pushed after the read stays for the next pass.
                CardCaptureFrame savedFrame = pendingFrame;
                pendingFrame = null;
                fps.update();
                try {
                    processFrame(savedFrame);
                } catch (Exception exception) {
                    LoggerUtil.e("onPreviewFrame", "异常:" + exception);
                    exception.printStackTrace();
                } finally {
                    System.gc();
                }
            } // end while
            LoggerUtil.e("Thread", "stop ...");
        }
    };

    /**
     * Detects a card in one frame, reports its status to the view, and recognizes it when a
     * candidate is found.
     */
    protected void processFrame(CardCaptureFrame frame) {
        // recogBusy stays true from onDone until the view answers; frames arriving in that window
        // are ignored.
        if (recogBusy) {
            return;
        }
        if (recogDone) {
            return;
        }
        byte[] imgData = frame.getImgdata();
        int srcWidth = frame.getWidth();
        int srcHeight = frame.getHeight();
        int cardType = frame.getCardType();
        int width = srcWidth;
        int height = srcHeight;
        byte[] frameData = imgData;
        // Example: a 1280x720 frame becomes 720x1280 after rotation; the rectangle coordinates are
        // passed on as given.
        if (portrait) {
            frameData = ImgUtil.rotateNV21Degree90(imgData, srcWidth, srcHeight);
            width = srcHeight;
            height = srcWidth;
        }

        // Detector and scorer are built from the card type of the first processed frame, and again
        // after setCardType clears them.
        if (detector == null) {
            detector = createCardDetector(cardType);
        }
        if (scorer == null) {
            scorer = createQualityScorer(cardType);
        }
        detector.setCallback(new ScoreCallback() {
            @Override
            public void onScore(float score) {
                LoggerUtil.i("onDetectSocre", "图片质量分：" + score);
            }

            @Override
            public void onStage(int stageID, float score) {
            }
        });
        // The analyzer's done callback fires notifyRecogBegin, which tells the view recognition
        // has started and sets recogBusy.
        scorer.setCallback(new DoneCallback() {
            @Override
            public void onDone() {
                notifyRecogBegin();
            }
        });
        // The detector returns an Integer status while no card is captured, a CardCandidate on
        // capture, or null on failure.
        Object result = detector.process(this.cardSdk.getHandle(), frameData, width, height, 4,
                frame.getTopLeftX(), frame.getTopLeftY(), frame.getBottomRightX(), frame.getBottomRightY(), cardType);
        try {
            // A result that is not an Integer makes the cast throw, and the catch branch handles
            // the other outcomes: null means detection failed, anything else is taken as a
            // CardCandidate.
            this.view.onCaptureStatus((Integer) result);
        } catch (Exception exception) {
            if (result == null) {
                LoggerUtil.e("检测", "失败");
                this.view.onCardCapture(null);
                return;
            }
            this.view.onCaptureStatus(0);
            CardCandidate candidate = (CardCandidate) result;
            LoggerUtil.i("检测", "成功");
            CardInfo cardInfo = new CardInfo(cardType, 0, candidate.getScore(),
                    candidate.getImageData(),
                    candidate.getFaceX(), candidate.getFaceY(), candidate.getFaceImage(),
                    candidate.getFaceWidth(), candidate.getFaceHeight());
            // In online mode the view decides: when onCardCapture returns true, recognition is
            // marked finished.
            if (onlineRecog) {
                if (this.view.onCardCapture(cardInfo)) {
                    recogDone = true;
                }
                return;
            }
            BaseResult recogResult;
            long natObjAddr = 0;
            // The type stored in cardInfo selects the native handle: 0 or 1 uses the ID-card SDK,
            // 2 or 3 the bank-card SDK.
            int infoCardType = cardInfo.getCardType();

            if ((1 == infoCardType) || (0 == infoCardType)) {
                natObjAddr = idCardSdk.getHandle();
            } else if ((2 == infoCardType) || (3 == infoCardType)) {
                natObjAddr = bankCardSdk.getHandle();
            }
            final boolean isHQ = true;
            recogResult = (BaseResult) scorer.analyze(natObjAddr, candidate, isHQ ? 1 : 0);
            // A failed recognition is still reported to the view with a null result, which also
            // clears recogBusy.
            if (recogResult == null) {
                LoggerUtil.e("识别", "失败");
                if ((1 == infoCardType) || (0 == infoCardType)) {
                    onIdCardRecog(cardInfo, null);
                } else if ((2 == infoCardType) || (3 == infoCardType)) {
                    onBankCardRecog(cardInfo, null);
                }
                return;
            }
            boolean stop = false;
            if ((1 == infoCardType) || (0 == infoCardType)) {
                IdCardInfo idCardInfo = new IdCardInfo((IdCardInfo2) recogResult, 0);
                stop = onIdCardRecog(cardInfo, idCardInfo);
            } else if ((2 == infoCardType) || (3 == infoCardType)) {
                BankCardInfo bankCardInfo = new BankCardInfo((BankCardInfo2) recogResult,
                        0, candidate.getImageData());
                stop = onBankCardRecog(cardInfo, bankCardInfo);
            }
            // When the view accepts the result, recognition ends; when it declines, the next frame
            // is tried.
            if (stop) {
                recogDone = true;
            }
        }
    }

    /**
     * Once the view has answered, recognition is no longer busy: when it rejects the result,
     * scanning goes on with the next frame.
     */
    protected boolean onBankCardRecog(CardInfo info, BankCardInfo result) {
        boolean ok = this.view.onBankCardRecog(info, result);
        recogBusy = false;
        return ok;
    }

    /**
     * Same contract as onBankCardRecog, for ID cards.
     */
    protected boolean onIdCardRecog(CardInfo info, IdCardInfo result) {
        boolean ok = this.view.onIdCardRecog(info, result);
        recogBusy = false;
        return ok;
    }

    @Override
    public void startCapture() {
        this.captureEnabled = true;
    }

    /**
     * The view is notified before recogBusy is set; the flag is cleared again by onIdCardRecog or
     * onBankCardRecog.
     */
    protected void notifyRecogBegin() {
        this.view.onRecogBegin();
        recogBusy = true;
    }

    protected void startProcessThread() {
        // Only one worker thread is started; a second call does nothing while a thread reference
        // is held.
        if (processThread == null) {
            try {
                processThread = new Thread(processRunnable);
                processThread.start();

            } catch (Exception ex) {
            }
        }
    }

    protected void stopProcessThread() {
        if (processThread != null) {
            try {
                // The thread is joined, so its current frame ends before the SDKs are released.
                processing = false;
                processThread.join();
                processThread = null;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public int initSdk() {
        startProcessThread();
        // A new session id is created for each init, so debug images from separate sessions go to
        // separate folders.
        sessionId = String.valueOf(System.currentTimeMillis());
        LoggerUtil.d("============================================================================");
        this.cardSdk = new CardCapture();
        this.cardSdk.setListener(this);
        final int licenseCode = this.cardSdk.init(this.appContext, config.getLicence(), config.getPackageLicence());
        // 配置为在线识别或抓拍 SDK 初始化失败时使用在线识别
        onlineRecog = config.isOnlineRecog() || (licenseCode != 0);
        // In online mode the capture SDK's code is returned and no recognizer is created.
        if (onlineRecog) {
            LoggerUtil.d("CwOcrPresenter.initSdk：抓拍 SDK版本号：" + cardSdk.getVersion());
            return licenseCode;
        }
        // Both recognizers are created, so that setCardType can switch between ID and bank cards;
        // the init result of the configured card type's recognizer is returned.
        this.idCardSdk = new IdCardRecognizer();
        this.idCardSdk.setListener(this);
        int idCardInitResult = idCardSdk.init(this.appContext, config.getLicence(), config.getPackageLicence());
        LoggerUtil.d("CwOcrPresenter.initSdk：身份证OCR SDK版本号：" + idCardSdk.getVersion());
        this.bankCardSdk = new BankCardRecognizer();
        this.bankCardSdk.setListener(this);
        int bankCardInitResult = bankCardSdk.init(this.appContext, config.getLicence(), config.getPackageLicence());
        LoggerUtil.d("CwOcrPresenter.initSdk：银行卡OCR SDK版本号：" + bankCardSdk.getVersion());
        // For configured type 0 or 1 the ID-card init result is returned; for any other type,
        // including 2 and 3, the bank-card result is returned.
        return ((config.getCardType() == 1) || (config.getCardType() == 0)) ? idCardInitResult : bankCardInitResult;
    }

    @Override
    public void releaseSdk() {
        // The worker is stopped before any SDK is destroyed, so processFrame cannot use a
        // destroyed handle; the view and config are then dropped.
        stopped = true;
        stopProcessThread();
        if (this.cardSdk != null) {
            this.cardSdk.destroy();
            this.cardSdk = null;
        }
        if (this.idCardSdk != null) {
            this.idCardSdk.destroy();
            this.idCardSdk = null;
        }
        if (this.bankCardSdk != null) {
            this.bankCardSdk.destroy();
            this.bankCardSdk = null;
        }
        this.appContext = null;
        this.config = null;
        this.view = null;
    }
}
