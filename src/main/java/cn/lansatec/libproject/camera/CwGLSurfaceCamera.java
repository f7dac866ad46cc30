/*
 * Shows a live camera preview in an OpenGL ES 2 view and relays preview frames, still pictures and
 * read-back screen frames to a CwCameraView.CallbackBridge. start opens a camera and records its
 * preview sizes; startCameraPreview then binds the camera to a SurfaceTexture built on an external
 * OES texture. It also picks the preview size, derives previewRotation and rotationMode, and from
 * them the texture matrix the OesFilter draws with. Each new camera frame requests a render, and
 * onDrawFrame draws it; if requestCapture was called, it also reads the drawn pixels back and
 * repacks them on a shared background thread. Atomic flags keep autofocus passes, pictures and
 * captures from overlapping, and changing facing, ratio or resolution while open restarts the
 * camera through stop then start.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.lansatec.libproject.Constants;
import cn.lansatec.libproject.camera.gl.OesFilter;
import cn.lansatec.util.DeviceUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the view, as its own GL renderer and as the camera's preview callback.
 */
public class CwGLSurfaceCamera extends GLSurfaceView implements ICameraView, GLSurfaceView.Renderer, Camera.PreviewCallback {
    /**
     * Starts true, so the first preview asks for an autofocus-capable mode; applyFocusMode
     * rewrites it whenever it runs.
     */
    private boolean autoFocusEnabled = true;
    /**
     * Null means no ratio was requested; chooseSize then falls back to resolution or the default
     * size.
     */
    private AspectRatio aspectRatio;
    private Camera.Parameters cameraParameters;
    private CameraConfigurationManager configManager;
    private CwCameraView.CallbackBridge callbackBridge;
    /**
     * Points at one of the shared static arrays below and is only ever assigned one of them, so
     * writing into it would change the matrix of every instance.
     */
    private float[] transformMatrix = identityMatrix;
    private final OesFilter oesFilter;
    private final AtomicBoolean focusInProgress;
    /**
     * Requested size before preview starts; startCameraPreview overwrites it with the size the
     * camera reports, which onPreviewFrame passes on as the frame size.
     */
    protected Size resolution;
    /**
     * Set true at the start of startCameraPreview and false in stopCameraPreview; start reads it
     * to choose between a layout pass and an immediate preview.
     */
    private boolean previewing;
    /**
     * Size of the GL surface from onSurfaceChanged, used as the read-back area for captures.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private SurfaceTexture surfaceTexture;
    /**
     * Null whenever no camera is open; isCameraOpened and each synchronized lifecycle method test
     * it.
     */
    private Camera camera;
    private final AtomicBoolean pictureInProgress;
    private final AtomicBoolean captureRequested;
    private int displayOrientation;
    /**
     * Requested facing; start replaces it with the facing of the camera it actually opened.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Texture-coordinate transforms for the OesFilter; all are 4x4 and only their upper-left 2x2
     * block varies, which negates and/or swaps the x and y axes.
     */
    static float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] flipHorizontalMatrix = {-1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate180Matrix = {-1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate90Matrix = {0.0f, -1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate90FlipMatrix = {0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] transposeMatrix = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate180FlipMatrix = {-1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] flipVerticalMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] flipVerticalAltMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate270Matrix = {0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate270AltMatrix = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    static float[] rotate270FlipMatrix = {0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Quarter turns from 0 to 3, set by updateOrientation and possibly overridden by
     * updateRotation.
     */
    protected int previewRotation;
    /**
     * Holds 0, 1 or 2; chooseTransformMatrix reads 1 as mirror and 2 as the alternate set, and
     * onPreviewFrame passes it on.
     */
    protected int rotationMode;
    /**
     * Camera preview sizes grouped by ratio, refilled by each start.
     */
    private final SizeMap sizeMap = new SizeMap();
    /**
     * Static and single-threaded, so capture conversions from every instance run one at a time in
     * submission order.
     */
    private static final ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(1);

    public CwGLSurfaceCamera(Context context) {
        this(context, null);
    }

    public CwGLSurfaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pictureInProgress = new AtomicBoolean(false);
        this.captureRequested = new AtomicBoolean(false);
        this.focusInProgress = new AtomicBoolean(false);
        // The client version has to be set before setRenderer, and setRenderMode needs a renderer,
        // so these three calls keep this order; the view then redraws on requestRender rather than
        // continuously.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Only the Java object is built here; its GL resources are made in onSurfaceCreated on the
        // render thread.
        this.oesFilter = new OesFilter();
    }

    /**
     * Picks the preview size: with no ratio requested, resolution or the default; otherwise the
     * last size in SortedSet order for the requested ratio, or for the nearest supported ratio.
     */
    private Size chooseSize() {
        if (this.aspectRatio == null) {
            return this.resolution == null ? Constants.DEFAULT_PREVIEW_RESOLUTION_SIZE : this.resolution;
        }
        SortedSet<Size> sizes = this.sizeMap.sizes(this.aspectRatio);
        if (sizes != null) {
            return sizes.last();
        }
        // No exact match: pick the supported ratio closest to the requested one
        ArrayList<AspectRatio> list = new ArrayList<>(this.sizeMap.ratios());
        int closestIndex = 0;
        // The index moves only on a strictly smaller difference, so ties keep the earlier ratio.
        // Example: asking 16:9 (1.778) against 4:3 (1.333) and 16:10 (1.6) gives differences 0.444
        // and 0.178, so 16:10 wins. sizeMap must hold at least one ratio, or list.get(0) throws.
        for (int i = 1; i < list.size(); i++) {
            float closestDiff = Math.abs(list.get(closestIndex).toFloat() - this.aspectRatio.toFloat());
            float diff = Math.abs(list.get(i).toFloat() - this.aspectRatio.toFloat());
            if (Float.compare(closestDiff, diff) == 1) {
                closestIndex = i;
            }
        }
        return this.sizeMap.sizes(list.get(closestIndex)).last();
    }

    /**
     * Turns the rotation in degrees from the configuration manager into quarter turns counted the
     * other way: 90 gives 3, 270 gives 1, 180 gives 2, and 0 or any other value gives 0.
     */
    private void updateOrientation(int orientation) {
        switch (orientation) {
            case 0:
                this.previewRotation = 0;
                return;
            case 90:
                this.previewRotation = 3;
                return;
            case 180:
                this.previewRotation = 2;
                return;
            case 270:
                this.previewRotation = 1;
                return;
            default:
                this.previewRotation = 0;
                return;
        }
    }

    private void chooseTransformMatrix(int rotation, int mode) {
        boolean mirrorMode = mode == 1;
        boolean altMode = mode == 2;
        boolean useMirror = false;
        // On a single-camera device whose model matches one of these two strings, rotation is
        // forced to 1 and the mirror flag follows the mode.
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            useMirror = mirrorMode;
            rotation = 1;
        } else if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK && !DeviceUtil.isY7301() && !DeviceUtil.isLenovoTAB2A10701C()) {
            altMode = false;
            rotation = getDisplayOrientation() == 0 ? 1 : 0;
        } else {
            // Every other case, including each front camera, keeps the given rotation and mirrors
            // on mode 1. Example: a front camera with previewRotation 3 and rotationMode 1 selects
            // rotate270AltMatrix.
            useMirror = mirrorMode;
        }
        // Mirror is checked before the alternate mode; a rotation outside 0 to 3 leaves the
        // current matrix in place.
        switch (rotation) {
            case 0:
                if (useMirror) {
                    this.transformMatrix = flipHorizontalMatrix;
                    return;
                } else if (altMode) {
                    this.transformMatrix = rotate180Matrix;
                    return;
                } else {
                    this.transformMatrix = identityMatrix;
                    return;
                }
            case 1:
                if (useMirror) {
                    this.transformMatrix = rotate90FlipMatrix;
                    return;
                } else if (altMode) {
                    this.transformMatrix = transposeMatrix;
                    return;
                } else {
                    this.transformMatrix = rotate90Matrix;
                    return;
                }
            case 2:
                if (useMirror) {
                    this.transformMatrix = flipVerticalMatrix;
                    return;
                } else if (altMode) {
                    this.transformMatrix = flipVerticalAltMatrix;
                    return;
                } else {
                    this.transformMatrix = rotate180FlipMatrix;
                    return;
                }
            case 3:
                if (useMirror) {
                    this.transformMatrix = rotate270AltMatrix;
                    return;
                } else if (altMode) {
                    this.transformMatrix = rotate270FlipMatrix;
                    return;
                } else {
                    this.transformMatrix = rotate270Matrix;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Must run on the render thread with the surface's context current, since glReadPixels reads
     * the frame just drawn there; only the slower repacking moves to the executor.
     */
    private void captureFrame(final int width, final int height, GL10 gl) {
        // Four bytes per RGBA pixel; a 4x3 area needs 48 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect((width * height) * 4);
        buffer.order(ByteOrder.nativeOrder());
        ((Buffer) buffer).position(0);
        // Rows come back bottom-up from the framebuffer origin, which is why the loop below flips
        // them.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        scheduledExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int[] pixelsBuffer = new int[width * height];
                byte[] imageBuffer = new byte[width * height * 3];
                // Views the bytes as ints in the buffer's native order, one int per RGBA pixel.
                buffer.asIntBuffer().get(pixelsBuffer);
                // Flip rows vertically and pack each pixel into three bytes
                for (int i = 0; i < pixelsBuffer.length; i++) {
                    int row = i / width;
                    int col = i % width;
                    // Row r of the read lands on row height-1-r. Example: width 4, height 3, i 0
                    // gives voffset 8, the first pixel of the last row; i 9 (row 2, column 1)
                    // gives voffset 1.
                    int voffset = (((height - 1) * width) - (width * row)) + col;
                    // Bits 16-23, 8-15 and 0-7 of each int become the three bytes; bits 24-31 are
                    // dropped.
                    imageBuffer[voffset * 3] = (byte) (pixelsBuffer[i] >> 16);
                    imageBuffer[(voffset * 3) + 1] = (byte) (pixelsBuffer[i] >> 8);
                    imageBuffer[(voffset * 3) + 2] = (byte) pixelsBuffer[i];
                }
                // The bridge is read on the executor thread, so one cleared in the meantime means
                // the callback is skipped.
                if (CwGLSurfaceCamera.this.callbackBridge != null) {
                    CwGLSurfaceCamera.this.callbackBridge.onCameraCapture(imageBuffer, pixelsBuffer, width, height);
                }
            }
        });
    }

    /**
     * Chooses a focus mode on cameraParameters but does not apply it; the caller must call
     * setParameters. When expect is true, the order of preference is continuous-picture, then
     * fixed, then infinity, then the first supported mode. Every path that reaches a mode sets
     * autoFocusEnabled to expect.
     */
    private boolean applyFocusMode(boolean expect) {
        // With no open camera or no parameters yet, the flag is cleared; so setAutoFocus(true)
        // before start leaves autoFocusEnabled false, and the first preview then takes the first
        // supported mode.
        if (!isCameraOpened() || this.cameraParameters == null) {
            this.autoFocusEnabled = false;
            return false;
        }
        List<String> modes = this.cameraParameters.getSupportedFocusModes();
        // An empty list leaves both the flag and the current mode as they were.
        if (modes.isEmpty()) {
            return false;
        }
        if (expect && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            this.cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            this.autoFocusEnabled = true;
            return true;
        } else if (expect && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            this.cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            this.autoFocusEnabled = true;
            return true;
        } else {
            if (expect && modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                this.cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            } else {
                // Reached with expect false, or when none of the three preferred modes is
                // supported.
                this.cameraParameters.setFocusMode(modes.get(0));
            }
            this.autoFocusEnabled = expect;
            return true;
        }
    }

    /**
     * Camera frames reach GL through a SurfaceTexture, which needs an external OES texture; linear
     * filtering and edge clamping are set on it. Needs a current GL context, as in
     * onSurfaceCreated.
     */
    private int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Sets rotationMode from the facing and the given display orientation; for a back camera
     * matching one of four device checks, it instead pins previewRotation, replacing what
     * updateOrientation set, and returns early with mode 0.
     */
    private void updateRotation(int orientation) {
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (DeviceUtil.isHuaWeiM5() || DeviceUtil.isHuaWeiM6()) {
                this.previewRotation = 3;
                this.rotationMode = 0;
                return;
            } else if (DeviceUtil.isLenovoTAB2A10701C() || DeviceUtil.isY7301()) {
                this.previewRotation = 1;
                this.rotationMode = 0;
                return;
            }
        }
        // Single-camera devices with these model strings get mode 0, so chooseTransformMatrix
        // neither mirrors nor uses the alternate set for them.
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) || "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            this.rotationMode = 0;
        } else if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.rotationMode = 1;
        } else if (orientation == 0) {
            this.rotationMode = 2;
        } else {
            this.rotationMode = 1;
        }
    }

    /**
     * Returns the id of the first camera whose facing matches the request, else 0 (camera 0), else
     * -1 when no camera exists. start() passes the result to Camera.open.
     */
    private int findCameraId(int facing) {
        if (Camera.getNumberOfCameras() == 0) {
            return -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes one still picture at a time: getAndSet lets only the first caller through until the
     * callback clears the flag.
     */
    void capturePicture() {
        if (!this.pictureInProgress.getAndSet(true)) {
            try {
                // Only the last callback is given, the one that receives the JPEG data.
                this.camera.takePicture(null, null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // takePicture leaves the preview stopped, so the callback reattaches the
                        // preview callback and restarts it; callbackBridge must be set, as it is
                        // used without a check.
                        CwGLSurfaceCamera.this.pictureInProgress.set(false);
                        CwGLSurfaceCamera.this.callbackBridge.onPictureTaken(data);
                        camera.cancelAutoFocus();
                        CwGLSurfaceCamera.this.camera.setPreviewCallback(CwGLSurfaceCamera.this);
                        camera.startPreview();
                    }
                });
            } catch (RuntimeException e) {
                // A takePicture that failed leaves no picture pending, so a later one can be taken.
                this.pictureInProgress.set(false);
                throw e;
            }
        }
    }

    @Override
    public void foucs() {
        // focusInProgress keeps autofocus requests from overlapping. It is cleared in the
        // callback, or when autoFocus throws.
        if (isCameraOpened() && getAutoFocus() && !this.focusInProgress.getAndSet(true)) {
            try {
                this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Cleared whatever the result, so a failed focus does not block later
                        // requests.
                        CwGLSurfaceCamera.this.focusInProgress.set(false);
                        CwGLSurfaceCamera.this.camera.cancelAutoFocus();
                    }
                });
            } catch (Exception e) {
                this.focusInProgress.set(false);
            }
        }
    }

    @Override
    public boolean getAutoFocus() {
        return this.autoFocusEnabled;
    }

    @Override
    public int getDisplayOrientation() {
        return this.displayOrientation;
    }

    @Override
    public int getFacing() {
        return this.facing;
    }

    /**
     * Always NV21 here; both onPreviewFrame and the configuration manager read this format, so an
     * override changes both.
     */
    protected int getPireviewFormat() {
        return ImageFormat.NV21;
    }

    @Override
    public Size getResolutionSize() {
        return this.resolution;
    }

    @Override
    public boolean isCameraOpened() {
        return this.camera != null;
    }

    /**
     * Runs on the render thread. updateTexImage latches the newest camera frame into the OES
     * texture before it is drawn with the current matrix.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (this.surfaceTexture != null) {
            this.surfaceTexture.updateTexImage();
            this.oesFilter.setCoordMatrix(this.transformMatrix);
            this.oesFilter.draw();
        }
        // Checked after drawing so the read-back holds this frame; getAndSet consumes the request,
        // so several requests before one draw yield a single capture.
        if (this.captureRequested.getAndSet(false)) {
            captureFrame(this.surfaceWidth, this.surfaceHeight, gl);
        }
    }

    /**
     * Requires callbackBridge and resolution to be set; resolution holds the size
     * startCameraPreview read back from the camera.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The format is passed on as 5 when the preview format is NV21, and as -1 otherwise.
        this.callbackBridge.onPreviewFrame(data, this.resolution.getWidth(), this.resolution.getHeight(), getPireviewFormat() == ImageFormat.NV21 ? 5 : -1, this.previewRotation, this.rotationMode);
        if (getPireviewFormat() == ImageFormat.YV12) {
            System.currentTimeMillis();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        stopCameraPreview();
        startCameraPreview();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int oesTextureId = createOesTexture();
        // A new texture is made for each new GL context, so any older SurfaceTexture is released
        // and replaced.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = new SurfaceTexture(oesTextureId);
        this.oesFilter.create();
        this.oesFilter.setTextureId(oesTextureId);
        // Each camera frame requests one render, which is what drives drawing under
        // RENDERMODE_WHEN_DIRTY.
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                CwGLSurfaceCamera.this.requestRender();
            }
        });
    }

    /**
     * Only sets a flag; the read-back happens on the next onDrawFrame at the surface size, and the
     * result arrives through onCameraCapture on the executor thread.
     */
    public void requestCapture() {
        this.captureRequested.set(true);
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (ratio == null) {
            return false;
        }
        if (this.aspectRatio != null && this.aspectRatio.equals(ratio)) {
            return true;
        }
        this.aspectRatio = ratio;
        if (isCameraOpened()) {
            stop();
            start();
            return true;
        }
        return true;
    }

    @Override
    public void setAutoFocus(boolean enabled) {
        if (this.autoFocusEnabled == enabled) {
            return;
        }
        if (applyFocusMode(enabled)) {
            this.camera.setParameters(this.cameraParameters);
        }
    }

    @Override
    public void setCallbackBridge(CwCameraView.CallbackBridge bridge) {
        this.callbackBridge = bridge;
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        if (this.displayOrientation == orientation) {
            return;
        }
        this.displayOrientation = orientation;
    }

    @Override
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (this.camera == null) {
            return;
        }
        stop();
        start();
    }

    @Override
    public boolean setResolutionSize(Size size) {
        if (this.resolution == null) {
            this.resolution = size;
            return true;
        } else if (this.resolution.compareTo(size) == 0) {
            return true;
        } else {
            this.resolution = size;
            if (isCameraOpened()) {
                stop();
                start();
                return true;
            }
            return true;
        }
    }

    @Override
    public synchronized boolean start() {
        // Returns false if a camera is already open; stop must run first.
        if (this.camera != null) {
            return false;
        }
        try {
            // facing is replaced by the facing of the camera that was actually opened, so a missing
            // front or back camera falls back to camera 0.
            int cameraId = findCameraId(this.facing);
            this.camera = Camera.open(cameraId);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            this.facing = cameraInfo.facing;
            this.configManager = new CameraConfigurationManager(getContext());
            getHolder().addCallback(this);
            Camera.Parameters parameters = this.camera.getParameters();
            List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
            // Cleared first so sizes from a previously opened camera do not mix in.
            this.sizeMap.clear();
            for (Camera.Size size : cameraSizes) {
                this.sizeMap.add(new Size(size.width, size.height));
            }
            // When previewing is already flagged only a layout pass is requested; otherwise
            // preview starts now.
            if (this.previewing) {
                requestLayout();
            } else {
                startCameraPreview();
            }
            // A missing callbackBridge throws here and lands in the catch, which releases the
            // camera.
            this.callbackBridge.onCameraOpened();
            return true;
        } catch (Exception e) {
            // A camera opened before the failure is released, so that a later start can open it.
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
            return false;
        }
    }

    /**
     * Does nothing without an open camera. The texture is bound before startPreview, and the
     * configuration manager sets size and format and returns a rotation. updateOrientation runs
     * before updateRotation so the latter can override previewRotation.
     */
    public synchronized void startCameraPreview() {
        if (this.camera == null) {
            return;
        }
        try {
            this.previewing = true;
            this.camera.setPreviewTexture(this.surfaceTexture);
            this.resolution = chooseSize();
            int previewCallbackRotate = this.configManager.setCameraParametersForPreviewCallBack(this.camera, this.facing, this.resolution.getWidth(), this.resolution.getHeight(), getPireviewFormat());
            updateOrientation(previewCallbackRotate);
            updateRotation(this.displayOrientation);
            chooseTransformMatrix(this.previewRotation, this.rotationMode);
            // Re-read so the focus mode is set on parameters that already carry the manager's
            // settings.
            this.cameraParameters = this.camera.getParameters();
            Camera.Size size = this.cameraParameters.getPreviewSize();
            if (applyFocusMode(this.autoFocusEnabled)) {
                this.camera.setParameters(this.cameraParameters);
            }
            // resolution is replaced by the preview size the camera reports, read before the focus
            // change was applied.
            this.resolution = new Size(size.width, size.height);
            this.camera.startPreview();
            // The preview callback is attached after startPreview; stopCameraPreview removes it
            // before stopping.
            this.camera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void stop() {
        if (this.camera == null) {
            return;
        }
        stopCameraPreview();
        this.camera.release();
        this.camera = null;
        this.callbackBridge.onCameraClosed();
    }

    public synchronized void stopCameraPreview() {
        if (this.camera == null) {
            return;
        }
        this.previewing = false;
        // Any exception from cancelAutoFocus is ignored so the preview still stops.
        try {
            this.camera.cancelAutoFocus();
        } catch (Exception e) {
        }
        // A focus pass that cancelAutoFocus ended never calls back, so its flag is cleared here.
        this.focusInProgress.set(false);
        // Removing the callback first keeps frames from reaching onPreviewFrame during shutdown.
        this.camera.setPreviewCallback(null);
        this.camera.stopPreview();
    }

    @Override
    public void takePicture() {
        if (!isCameraOpened()) {
            return;
        }
        try {
            // With autofocus enabled, the picture is taken only after a fresh focus pass
            // completes, whether or not the focus succeeded. That pass replaces a pending one, and
            // holds focusInProgress until it calls back.
            if (getAutoFocus()) {
                this.camera.cancelAutoFocus();
                this.focusInProgress.set(true);
                this.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        CwGLSurfaceCamera.this.focusInProgress.set(false);
                        CwGLSurfaceCamera.this.capturePicture();
                    }
                });
            } else {
                capturePicture();
            }
        } catch (Exception e) {
            // Also reached when capturePicture, called directly, rethrows after clearing
            // pictureInProgress; the focus flag is cleared as well.
            this.focusInProgress.set(false);
        }
    }
}
