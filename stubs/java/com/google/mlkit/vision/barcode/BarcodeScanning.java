/*
 * Stand-in for ML Kit barcode scanning (its API classes are not served by the registries here);
 * the decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
