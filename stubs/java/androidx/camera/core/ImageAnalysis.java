/*
 * Stand-in for CameraX (not served by the registries here); the camera is a device, see
 * ProcessCameraProvider.
 */
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        analyzer = null;
    }

    /** The stand-in camera hands one frame to the analyzer, if there is one. */
    public void deliver(final ImageProxy frame) {
        final Analyzer current = analyzer;
        if (current == null) {
            frame.close();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                current.analyze(frame);
            }
        });
    }

    public static final class Builder {
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
