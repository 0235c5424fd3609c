/*
 * Stand-in for ML Kit's barcode scanner (its API classes are not served by the registries here):
 * process decodes the image's luminance plane with ZXing's QR code reader on a worker thread and
 * completes the task on the main thread with the codes found (none when there is no QR code).
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ML Kit, which decodes every requested format and uses the image's rotation, this stub
 * decodes only QR codes, ignores the rotation and reports at most one code per frame.
 */
public class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public void close() {
    }

    public Task<List<Barcode>> process(InputImage inputImage) {
        final TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        final Handler main = new Handler(Looper.getMainLooper());
        final Image image = inputImage.getMediaImage();
        new Thread(() -> {
            List<Barcode> found = new ArrayList<>();
            Exception failure = null;
            try {
                if ((options.formats & Barcode.FORMAT_QR_CODE) != 0) {
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer().duplicate();
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    PlanarYUVLuminanceSource source1 = new PlanarYUVLuminanceSource(data, plane.getRowStride(),
                            image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
                    Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source1)));
                    // The box spans ZXing's result points, which are the finder-pattern centres,
                    // so it is smaller than ML Kit's box around the whole code.
                    found.add(new Barcode(result.getText(), bounds(result.getResultPoints())));
                }
            } catch (NotFoundException e) {
                // no QR code in this frame
            } catch (Exception e) {
                failure = e;
            }
            final Exception error = failure;
            main.post(() -> {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(found);
                }
            });
        }).start();
        return source.getTask();
    }

    private static Rect bounds(ResultPoint[] points) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for (ResultPoint point : points) {
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }
}
