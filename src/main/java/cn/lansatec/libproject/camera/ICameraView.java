package cn.lansatec.libproject.camera;

/**
 * A camera implementation that {@link CwCameraView} drives. The implementation opens the camera,
 * shows its preview and reports through the {@link CwCameraView.CallbackBridge} it is given.
 */
public interface ICameraView {

    /**
     * Opens the camera and starts the preview. Returns false when the camera could not be opened.
     */
    boolean start();

    /**
     * Stops the preview and closes the camera.
     */
    void stop();

    /**
     * True between a successful start and stop.
     */
    boolean isCameraOpened();

    /**
     * Takes the bridge through which the implementation reports back to CwCameraView.
     */
    void setCallbackBridge(CwCameraView.CallbackBridge bridge);

    /**
     * 0 is the back camera, 1 the front camera.
     */
    void setFacing(int facing);

    /**
     * Uses the same codes as setFacing: 0 back, 1 front.
     */
    int getFacing();

    /**
     * The display rotation in degrees (0, 90, 180, 270).
     */
    void setDisplayOrientation(int orientation);

    int getDisplayOrientation();

    /**
     * Returns a boolean result, as setResolutionSize does.
     */
    boolean setAspectRatio(AspectRatio ratio);

    boolean setResolutionSize(Size size);

    /**
     * The preview size in use.
     */
    Size getResolutionSize();

    void setAutoFocus(boolean enabled);

    boolean getAutoFocus();

    /**
     * Runs one autofocus pass.
     */
    void foucs();

    void takePicture();
}
