/*
 * Fills one path on each draw: the full view rectangle plus the centred rounded hole, in a single
 * translucent colour taken from HGResource. The hole's position is recomputed in onDraw from the
 * current size, so the hole stays centred after a layout change.
 */
package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * Dims the whole view except a rounded hole of the given size in its centre, where the scan box is.
 */
public class MaskView extends View {
    /**
     * Measured in the same pixel units as getWidth and getHeight, which it is compared against.
     */
    private final Size mHoleSize;
    private final int mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mHole = new RectF();

    public MaskView(Context context, Size holeSize, int radius) {
        super(context);
        mHoleSize = holeSize;
        mRadius = radius;
        mPaint.setColor(HGResource.getColor(context, "color_99000000"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 1080-wide view with a 600-wide hole gives left = 240. A hole wider than the
        // view gives a negative left.
        float left = (getWidth() - mHoleSize.getWidth()) / 2f;
        float top = (getHeight() - mHoleSize.getHeight()) / 2f;
        mHole.set(left, top, left + mHoleSize.getWidth(), top + mHoleSize.getHeight());
        mPath.reset();
        // EVEN_ODD leaves the hole unfilled, because points inside it lie inside both shapes. The
        // reset above is needed, or shapes from earlier draws would pile up in the path.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mPath.addRoundRect(mHole, mRadius, mRadius, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }
}
