package app.maps;

/**
 * This listener is notified when the camera has stopped moving.
 */
public interface OnCameraIdleCallback {
    /**
     * Called when the camera stopped moving.
     */
    void onCameraIdle();
}
