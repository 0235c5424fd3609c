/*
 * Stand-in for CameraX (not served by the registries here); the camera is a device, see
 * ProcessCameraProvider.
 */
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
