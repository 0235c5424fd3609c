/*
 * Stand-in for CameraX's preview view (CameraX is not served by the registries here): a plain
 * frame that gives the preview use case its surface provider.
 */
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public enum ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

    public enum ImplementationMode { PERFORMANCE, COMPATIBLE }

    private ScaleType scaleType = ScaleType.FILL_CENTER;
    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() { };

    public PreviewView(Context context) {
        super(context);
    }

    public ScaleType getScaleType() { return scaleType; }

    public void setScaleType(ScaleType scaleType) { this.scaleType = scaleType; }

    public ImplementationMode getImplementationMode() { return implementationMode; }

    public void setImplementationMode(ImplementationMode mode) { this.implementationMode = mode; }

    public Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }
}
