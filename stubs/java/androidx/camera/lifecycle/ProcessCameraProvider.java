/*
 * Stand-in for CameraX's camera provider (CameraX is not served by the registries here). The
 * camera is a device: what stands in front of it is set with showToCamera (a picture, or null for
 * nothing). While use cases are bound, each picture shown reaches a bound ImageAnalysis as one
 * YUV_420_888-style frame whose Y plane holds the picture's luminance.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static Bitmap scene;
    private final List<UseCase> bound = new ArrayList<>();

    /**
     * In this stub the future is already done, never cancels, and runs listeners at once on the
     * given executor. In CameraX the future completes only after CameraX has initialised, so it
     * may still be pending.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public ProcessCameraProvider get() { return INSTANCE; }
            @Override public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
        };
    }

    /** Puts a picture in front of the camera (null: nothing). */
    public static void showToCamera(Bitmap picture) {
        scene = picture;
        INSTANCE.capture();
    }

    public void unbindAll() {
        bound.clear();
    }

    /**
     * This stub ignores the owner and selector and returns the provider itself. CameraX returns a
     * Camera and ties the use cases to the owner's lifecycle.
     */
    public Object bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                bound.add(useCase);
            }
        }
        capture();
        return this;
    }

    private void capture() {
        if (scene == null) {
            return;
        }
        for (UseCase useCase : new ArrayList<>(bound)) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).deliver(frame(scene));
            }
        }
    }

    private static ImageProxy frame(Bitmap picture) {
        final int width = picture.getWidth();
        final int height = picture.getHeight();
        final ByteBuffer luminance = ByteBuffer.allocate(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = picture.getPixel(x, y);
                luminance.put((byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000));
            }
        }
        luminance.flip();
        final Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return width; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return luminance; }
        };
        final Image image = new Image() {
            @Override public int getFormat() { return android.graphics.ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return System.nanoTime(); }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            // Only a Y plane is given here, whereas a YUV_420_888 image from CameraX has three
            // planes. Closing the proxy also does nothing in this stub.
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            @Override public void close() { }
        };
        return new ImageProxy() {
            @Override public Image getImage() { return image; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public void close() { }
        };
    }
}
