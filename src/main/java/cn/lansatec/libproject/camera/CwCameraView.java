package cn.lansatec.libproject.camera;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera preview view that the layouts hold. It shows a {@link CwGLSurfaceCamera} as its
 * child and hands the camera events (opened, closed, preview frames, captures) to every added
 * {@link Callback}.
 */
public class CwCameraView extends FrameLayout {
    /**
     * The camera implementation is created once in the constructor and is the first child. The
     * low-version mask, when used, is added above it.
     */
    private final CwGLSurfaceCamera mImpl;
    private final CallbackBridge mCallbacks;
    /**
     * The round mask drawn over the preview on Android versions without view outlines.
     */
    private ImageView mLowVersionMask;

    public CwCameraView(Context context) {
        this(context, null);
    }

    public CwCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CwCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bridge exists before the implementation is given it, so every event the
        // implementation sends has a callback list to reach.
        mCallbacks = new CallbackBridge();
        mImpl = new CwGLSurfaceCamera(context);
        mImpl.setCallbackBridge(mCallbacks);
        // This child is added first, so a mask added later draws over the preview.
        addView(mImpl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The display rotation in degrees; the camera uses it when it next starts the preview.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The rotation is read at each attach to a window.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                mImpl.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_180:
                mImpl.setDisplayOrientation(180);
                break;
            case Surface.ROTATION_270:
                mImpl.setDisplayOrientation(270);
                break;
            default:
                mImpl.setDisplayOrientation(0);
                break;
        }
    }

    /**
     * The camera implementation this view shows.
     */
    public ICameraView getImpl() {
        return mImpl;
    }

    /**
     * Opens the camera and starts the preview; the callbacks hear onCameraOpened.
     */
    public void start() {
        mImpl.start();
    }

    /**
     * Stops the preview and closes the camera; the callbacks hear onCameraClosed.
     */
    public void stop() {
        mImpl.stop();
    }

    /**
     * Runs one autofocus pass.
     */
    public void focus() {
        // The implementation's method is named foucs.
        mImpl.foucs();
    }

    public void addCallback(Callback callback) {
        // Duplicates are kept. A callback added twice gets every event twice, and each remove
        // takes out one copy.
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * 0 is the back camera, 1 the front camera. An open camera is reopened with the new facing.
     */
    public void setFacing(int facing) {
        mImpl.setFacing(facing);
    }

    public int getFacing() {
        return mImpl.getFacing();
    }

    /**
     * The display rotation in degrees (0, 90, 180, 270).
     */
    public int getDisplayOrientation() {
        return mImpl.getDisplayOrientation();
    }

    /**
     * The preview size in use, the size of the frames given to onPreviewFrame.
     */
    public Size getResolutionSize() {
        return mImpl.getResolutionSize();
    }

    /**
     * Reads the next drawn preview picture; the callbacks get it in onCameraCapture.
     */
    public void requestCapture() {
        mImpl.requestCapture();
    }

    /**
     * Shows the preview inside a circle. Where views have outlines (Android 5.0 and later) the
     * view is clipped to the outline, a circle of the view's size unless an outline provider is
     * given; on older versions the mask drawable is laid over the preview.
     *
     * @param maskRes         drawable of the round mask for older versions
     * @param colorRes        colour resource of the background around the preview
     * @param outlineProvider the outline to clip to, or null for a circle
     */
    public void roundPreview(int maskRes, int colorRes, ViewOutlineProvider outlineProvider) {
        // The background colour is set on every version. It shows around the circle once the view
        // is clipped or masked.
        setBackgroundColor(getResources().getColor(colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (outlineProvider == null) {
                // The oval is read from the view's size whenever the outline is built, so it
                // follows resizes. A view that is not square gets an ellipse.
                outlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                };
            }
            setOutlineProvider(outlineProvider);
            // Setting an outline provider alone only shapes shadows. Clipping to the outline is
            // what cuts the preview to the circle.
            setClipToOutline(true);
        } else {
            showLowVersionMask(maskRes);
        }
    }

    /**
     * On Android versions without view outlines, changes the round mask over the preview and the
     * background colour around it, so that they follow the colour of the page.
     *
     * @param maskRes drawable of the round mask in the new colour
     * @param color   the new background colour
     */
    public void setLowAndroidVersionMask(int maskRes, int color) {
        // On 5.0 and later this does nothing, because the preview is clipped to its outline there
        // and no mask is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(color);
            showLowVersionMask(maskRes);
        }
    }

    private void showLowVersionMask(int maskRes) {
        // The mask view is made once and reused, so later calls only swap its drawable. Because it
        // is added last, it lies over the preview.
        if (mLowVersionMask == null) {
            mLowVersionMask = new ImageView(getContext());
            mLowVersionMask.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mLowVersionMask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mLowVersionMask.setImageResource(maskRes);
    }

    /**
     * What the camera reports. Override the events you need.
     */
    public abstract static class Callback {

        public void onCameraOpened(CwCameraView cameraView) {
        }

        public void onCameraClosed(CwCameraView cameraView) {
        }

        /**
         * One preview frame.
         *
         * @param data        the frame bytes
         * @param width       frame width
         * @param height      frame height
         * @param format      5 for NV21, -1 for other preview formats
         * @param orientation quarter turns (0 to 3) of the frame relative to the screen
         * @param mirror      the rotation mode (0 to 2) that CwGLSurfaceCamera works out for the
         *                    facing; 1 for the front camera
         */
        public void onPreviewFrame(CwCameraView cameraView, byte[] data, int width, int height, int format, int orientation, int mirror) {
        }

        /**
         * One drawn preview picture, read after requestCapture.
         *
         * @param data   the picture as three bytes a pixel, top row first
         * @param pixels the picture as read from GL, one int a pixel, bottom row first
         * @param width  picture width
         * @param height picture height
         */
        public void onCameraCapture(byte[] data, int[] pixels, int width, int height) {
        }

        /**
         * A picture from takePicture, as the camera's JPEG.
         */
        public void onPictureTaken(CwCameraView cameraView, byte[] data) {
        }
    }

    /**
     * What the camera implementation calls; it hands each event to every added callback.
     */
    public class CallbackBridge {
        /**
         * Iteration runs over a snapshot, so callbacks may add or remove callbacks during
         * dispatch. One removed mid-dispatch still gets the current event.
         */
        private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

        /**
         * add and remove are package-private, so outside code registers through
         * CwCameraView.addCallback and removeCallback.
         */
        void add(Callback callback) {
            mCallbacks.add(callback);
        }

        void remove(Callback callback) {
            mCallbacks.remove(callback);
        }

        public void onCameraOpened() {
            for (Callback callback : mCallbacks) {
                callback.onCameraOpened(CwCameraView.this);
            }
        }

        public void onCameraClosed() {
            for (Callback callback : mCallbacks) {
                callback.onCameraClosed(CwCameraView.this);
            }
        }

        public void onPreviewFrame(byte[] data, int width, int height, int format, int orientation, int mirror) {
            // Every callback gets the same array. A callback that writes into it changes what
            // later callbacks see.
            for (Callback callback : mCallbacks) {
                callback.onPreviewFrame(CwCameraView.this, data, width, height, format, orientation, mirror);
            }
        }

        public void onCameraCapture(byte[] data, int[] pixels, int width, int height) {
            for (Callback callback : mCallbacks) {
                callback.onCameraCapture(data, pixels, width, height);
            }
        }

        public void onPictureTaken(byte[] data) {
            for (Callback callback : mCallbacks) {
                callback.onPictureTaken(CwCameraView.this, data);
            }
        }
    }
}
