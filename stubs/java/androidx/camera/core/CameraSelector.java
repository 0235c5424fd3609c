/*
 * Stand-in for CameraX (not served by the registries here); the camera is a device, see
 * ProcessCameraProvider.
 */
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
