/*
 * Shows a camera preview with a recognition mask for card OCR and maps the mask's on-screen
 * recognition rectangle into camera preview frame coordinates. The mask reports its rectangle
 * through onChange, and adjustPreviewView supplies the preview size; both feed
 * resetPreviewRecogRect, which updates the single previewRecogRect that getRecogRect hands to the
 * base class. Mask orientation comes from the card-type button, or from a device-orientation
 * listener that runs only for auto-rotating non-ID-card scans. The listener is disabled while a
 * recognition is in progress and re-enabled after a failure, so the mask cannot flip
 * mid-recognition.
 */
package cn.lansatec.libproject.ocr.cw;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.camera.Size;
import cn.lansatec.libproject.ocr.CwBaseOcrFragment;
import cn.lansatec.libproject.view.OcrMaskView;
import cn.lansatec.util.DeviceUtil;
import cn.lansatec.util.LoggerUtil;

public class CwOcrFragment extends CwBaseOcrFragment implements OcrMaskView.OnChangeRecogRectListener {
    private OcrMaskView cwOcrMaskView;
    private OrientationEventListener mOrientationListener;
    /**
     * Final and updated in place, so the reference returned by getRecogRect always reflects the
     * latest mapping; it stays empty until both a mask rectangle and a preview size are known.
     */
    private final Rect previewRecogRect = new Rect();
    private LinearLayout ocrBackView;

    private int previewWidth;
    private int previewHeight;
    private Rect recogRect = new Rect();

    private void initView(View view) {
        this.cwCameraView = view.findViewById(R.id.cw_ocr_preview);
        cwOcrMaskView = view.findViewById(R.id.cw_ocr_maskview);
        ocrBackView = view.findViewById(R.id.cw_ocr_back);
        ImageView changeCardTypeView = view.findViewById(R.id.cw_ocr_change_card_type);

        // With auto-rotate, ID cards start with the configured card type in portrait, and other
        // scans start on flag 3 with the switch button hidden. Without auto-rotate, ID cards are
        // fixed to the card type in landscape with the button hidden, and other scans start on
        // flag 2.
        if (mConfig.isAutoRotate()) {
            if (isIdCardOcr) {
                cwOcrMaskView.setFlag(mConfig.getCardType(), false);
            } else {
                cwOcrMaskView.setFlag(3, false);
                changeCardTypeView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!isIdCardOcr) {
                cwOcrMaskView.setFlag(2, false);
            } else {
                cwOcrMaskView.setFlag(mConfig.getCardType(), true);
                changeCardTypeView.setVisibility(View.INVISIBLE);
            }
        }
        cwOcrMaskView.setChangeRecogRectListener(this);

        changeCardTypeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // ID cards keep their card type and only toggle landscape; other scans alternate
                // between flags 2 and 3. Either way capture is reset to the mask's new flag.
                if (isIdCardOcr) {
                    cwOcrMaskView.setFlag(mConfig.getCardType(), !cwOcrMaskView.isLand());
                } else {
                    cwOcrMaskView.setFlag((cwOcrMaskView.getFlag() == 2) ? 3 : 2, false);
                }
                resetCardCapture(cwOcrMaskView.getFlag());
            }
        });

        ocrBackView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });

        cwCameraView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                cwCameraView.focus();
            }
        });

        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Readings from 10 to 350 degrees count as tilted, but only about 261–279 switches
                // to landscape; 0–9 and 351–359 return to portrait, and every other angle leaves
                // the mask unchanged. For example, 270 turns landscape on, 5 turns it off, and 90
                // does nothing.
                boolean tilted = rotation <= 350 && rotation >= 10;
                if (tilted) {
                    if (rotation > 260 && rotation < 280) {
                        if (!cwOcrMaskView.isLand()) {
                            cwOcrMaskView.setFlag(2, true);
                            resetCardCapture(cwOcrMaskView.getFlag());
                        }
                    }
                } else {
                    if (cwOcrMaskView.isLand()) {
                        cwOcrMaskView.setFlag(3, false);
                        resetCardCapture(cwOcrMaskView.getFlag());
                    }
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cw_fragment_ocr, container, false);
        initView(view);
        return view;
    }

    /**
     * Converts the mask rectangle from view pixels to preview pixels by dividing each edge by the
     * view-to-preview scale. In portrait the preview's width and height are swapped against the
     * view. Example: a 720x1280 view over a 1920x1080 preview gives both ratios 720/1080 =
     * 1280/1920 ≈ 0.667, so a left edge at 72 maps to 108.
     */
    private void resetPreviewRecogRect() {
        if (recogRect.isEmpty() || previewWidth == 0 || previewHeight == 0) {
            previewRecogRect.setEmpty();
            return;
        }
        final Rect calRect = new Rect(recogRect);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            final float wRatio = 1f * cwCameraView.getWidth() / previewWidth;
            final float hRatio = 1f * cwCameraView.getHeight() / previewHeight;
            int left = (int) (calRect.left / wRatio);
            int top = (int) (calRect.top / hRatio);
            int right = (int) (calRect.right / wRatio);
            int bottom = (int) (calRect.bottom / hRatio);
            previewRecogRect.set(left, top, right, bottom);
        } else {
            if (cwOcrMaskView.isLand()) {
                final float wRatio = 1f * cwCameraView.getWidth() / previewHeight;
                final float hRatio = 1f * cwCameraView.getHeight() / previewWidth;
                int left = (int) (calRect.left / wRatio);
                int top = (int) (calRect.top / hRatio);
                int right = (int) (calRect.right / wRatio);
                int bottom = (int) (calRect.bottom / hRatio);
                // Rotates the scaled rectangle a quarter turn into the sensor frame: x comes from
                // top, and y is measured back from previewHeight. With previewHeight 1080, left
                // 108 and right 972 become top 108 and bottom 972.
                previewRecogRect.set(top, previewHeight - right, bottom, previewHeight - left);
            } else {
                final float wRatio = 1f * cwCameraView.getWidth() / previewHeight;
                final float hRatio = 1f * cwCameraView.getHeight() / previewWidth;
                int left = (int) (calRect.left / wRatio);
                int top = (int) (calRect.top / hRatio);
                int right = (int) (calRect.right / wRatio);
                int bottom = (int) (calRect.bottom / hRatio);
                previewRecogRect.set(left, top, right, bottom);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOrientationListener.disable();
        cwOcrMaskView.stopCircleProgress();
        cwOcrMaskView.stopProgress();
    }

    @Override
    public void onChange(Rect recogRect) {
        this.recogRect = recogRect;
        resetPreviewRecogRect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is enabled only for auto-rotate scans that are not ID cards and only when a
        // sensor can report orientation; in every other case it is disabled.
        if (mConfig.isAutoRotate() && !isIdCardOcr && mOrientationListener.canDetectOrientation()) {
            //是否支持方向传感器
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
        cwOcrMaskView.startProgress();
    }

    @Override
    protected void adjustPreviewView(Size size, Point screenSize, int orientation) {
        super.adjustPreviewView(size, screenSize, orientation);
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();

        LoggerUtil.e("设备型号：" + DeviceUtil.getSystemModel());
        LoggerUtil.e("屏幕尺寸：" + screenSize.toString());
        LoggerUtil.e("预览分辨率：" + size.toString());

        // On the three listed devices, the camera and mask are resized to fill the screen width at
        // the preview's aspect ratio, and the size is clamped to the screen height when that is
        // too tall. Example: a 1200x1920 screen with a 1920x1080 preview gives fitHeight 2133,
        // which exceeds 1920, so toH becomes 1920 and toW becomes 1200/1.111 ≈ 1080.
        if (DeviceUtil.isHuaWeiM5() || DeviceUtil.isLenovoTAB2A10701C() || DeviceUtil.isY7301()) {
            LoggerUtil.i("CwOcrFragment.adjustPreviewView:特殊设备：" + DeviceUtil.getSystemModel());
            final int fitHeight = (int) ((1.0 * screenSize.x * size.getWidth()) / size.getHeight());
            final int screenHeight = screenSize.y;
            int toW = screenSize.x;
            int toH = fitHeight;
            if (fitHeight > screenHeight) {
                toH = screenHeight;
                double ratio = (fitHeight * 1.0 / screenHeight);
                toW = (int) (screenSize.x / ratio);
            }
            ViewGroup.LayoutParams maskParams = cwOcrMaskView.getLayoutParams();
            maskParams.width = toW;
            maskParams.height = toH;

            cwOcrMaskView.setLayoutParams(maskParams);

            ViewGroup.LayoutParams cameraParams = cwCameraView.getLayoutParams();
            cameraParams.width = toW;
            cameraParams.height = toH;

            cwCameraView.setLayoutParams(cameraParams);

            // Posted so the mapping runs after the new layout params are laid out; calling it
            // directly would divide by the camera view's old width and height.
            cwCameraView.post(new Runnable() {
                @Override
                public void run() {
                    resetPreviewRecogRect();
                }
            });
        } else {
            resetPreviewRecogRect();
        }
    }

    /**
     * 显示识别加载框
     */
    @Override
    protected void showRecogProgrss() {
        super.showRecogProgrss();
        // Stopping orientation updates and the camera here keeps the mask and frame fixed while
        // the result is processed.
        mOrientationListener.disable();
        cwOcrMaskView.setRecogRectBorderContinue(true);
        cwOcrMaskView.stopProgress();
        cwOcrMaskView.startCircleProgress();
        cwCameraView.stop();
    }

    @Override
    protected void disMissRecogProgress() {
        super.disMissRecogProgress();
        cwOcrMaskView.stopCircleProgress();
        cwOcrMaskView.stopProgress();
    }

    @Override
    protected void onRecogFail() {
        super.onRecogFail();
        cwOcrMaskView.stopCircleProgress();
        cwOcrMaskView.startProgress();
        cwOcrMaskView.setRecogRectBorderContinue(false);
        // Capture is reset to the configured card type rather than to the mask's current flag.
        resetCardCapture(Builder.getCwOcrConfig().getCardType());
        cwCameraView.start();
        if (mConfig.isAutoRotate() && !isIdCardOcr) {
            //是否支持方向传感器
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Builder.getCwOcrConfig().getCardCaptureCallback() != null) {
            Builder.getCwOcrConfig().getCardCaptureCallback().onCaptureCancel();
        }
    }

    @Override
    protected Rect getRecogRect() {
        return previewRecogRect;
    }

    @Override
    protected boolean isNeedRotate90() {
        // A 90° rotation is needed only when the screen is portrait and the mask is not in
        // landscape.
        return !cwOcrMaskView.isLand() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
