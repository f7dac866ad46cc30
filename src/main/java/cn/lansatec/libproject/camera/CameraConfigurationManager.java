package cn.lansatec.libproject.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Applies the preview parameters to an opened camera and works out how the preview callback
 * frames are turned relative to the screen.
 */
public class CameraConfigurationManager {
    private final Context context;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the preview size (the supported size closest to width × height) and the preview format,
     * and turns the on-screen preview upright for the current display rotation.
     *
     * @param camera the opened camera
     * @param facing the camera facing (0 back, 1 front)
     * @param width  wanted preview width
     * @param height wanted preview height
     * @param format preview format, an ImageFormat value (17 is NV21)
     * @return the rotation in degrees (0, 90, 180, 270) that turns a preview callback frame upright
     * on the screen, before any mirroring
     */
    public int setCameraParametersForPreviewCallBack(Camera camera, int facing, int width, int height, int format) {
        Camera.Parameters parameters = camera.getParameters();
        // With an empty size list, the search returns null and the requested size is set
        // unchanged.
        Camera.Size previewSize = findPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        } else {
            parameters.setPreviewSize(width, height);
        }
        parameters.setPreviewFormat(format);
        // Size and format only take effect here. Changes to the Parameters object before this call
        // do nothing on their own.
        camera.setParameters(parameters);

        Camera.CameraInfo info = getCameraInfo(facing);
        int degrees = getDisplayRotation();
        int frameRotation;
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: sensor orientation 270 and display rotation 0 give a frame rotation of 270
            // and a display orientation of 90.
            frameRotation = (info.orientation + degrees) % 360;
            // The front preview is shown mirrored, so the display turns the other way.
            displayOrientation = (360 - frameRotation) % 360;
        } else {
            // Adding 360 keeps the sum non-negative before the modulo. Example: orientation 90 and
            // rotation 270 give (90 - 270 + 360) % 360 = 180.
            frameRotation = (info.orientation - degrees + 360) % 360;
            displayOrientation = frameRotation;
        }
        camera.setDisplayOrientation(displayOrientation);
        return frameRotation;
    }

    /**
     * The exact size when supported, else the supported size whose area is closest; null when
     * the camera lists no sizes.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
            // The areas are multiplied as long so large sizes cannot overflow int. Only area
            // counts, not shape: for a 960x960 request, 1280x720 has the same area and a
            // difference of 0.
            long diff = Math.abs((long) size.width * size.height - (long) width * height);
            // The comparison is strict, so of equally close sizes the first in the list wins.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /**
     * The info of the first camera with this facing, else of camera 0.
     */
    private Camera.CameraInfo getCameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.getCameraInfo(i, info);
            // facing is compared with CameraInfo.facing, where 0 is back and 1 is front.
            if (info.facing == facing) {
                return info;
            }
        }
        // When no camera has this facing, camera 0's info is used, whatever its facing.
        Camera.getCameraInfo(0, info);
        return info;
    }

    /**
     * The rotation of the default display in degrees.
     */
    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // ROTATION_0, like any other value, maps to 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
