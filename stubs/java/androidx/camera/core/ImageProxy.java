/*
 * Stand-in for CameraX (not served by the registries here); the camera is a device, see
 * ProcessCameraProvider.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
