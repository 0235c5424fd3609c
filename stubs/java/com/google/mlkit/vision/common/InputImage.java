/*
 * Stand-in for ML Kit barcode scanning (its API classes are not served by the registries here);
 * the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    final Image image;
    final int rotationDegrees;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, rotationDegrees);
    }

    public Image getMediaImage() {
        return image;
    }
}
