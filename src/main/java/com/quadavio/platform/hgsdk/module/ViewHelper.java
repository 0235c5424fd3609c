/*
 * Builds drawables, bitmaps and sizes for SDK views in code. Colors are read by name through
 * HGResource, so a missing color resource falls back to 0 and paints transparent. The three white
 * shape helpers derive a rounded outline from a view's layout height through getEditShape. The
 * remaining methods convert pixels to dp or sp, or take fractions of the current screen size.
 */
package com.quadavio.platform.hgsdk.module;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;

import com.quadavio.platform.hgsdk.utils.log.ULog;

public class ViewHelper
{
    private static String TAG = "ViewHelper";

    /** drawable转bitmap */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Renders at the drawable's intrinsic size, using ARGB_8888 unless the drawable reports
        // OPAQUE, when the smaller RGB_565 suffices. Drawables with no intrinsic size, such as
        // plain color drawables that report -1, make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints within the drawable's bounds, which start empty, so without setBounds the
        // bitmap would stay blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds text colors that change on touch. Entries are tested in order, so the pressed state
     * picks color_text_accent and any other state gets color_FF4D4D4D.
     */
    public static ColorStateList getAccentTextColor(Context context)
    {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {0}},
                new int[]{
                        HGResource.getColor(context, "color_text_accent"),
                        HGResource.getColor(context, "color_FF4D4D4D")}
        );
    }

    /**
     * 获取上方两角为圆角的黑色背景
     *
     * @param context      上下文
     * @param cornerRadius 圆角
     */
    public static ShapeDrawable getBlackRoundDrawable(Context context, int cornerRadius)
    {
        ULog.d(TAG, "getRoundShape():cornerRadius:" + cornerRadius);

        // Radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so only the two top corners are rounded. For example, radius 12 gives
        // {12,12,12,12,0,0,0,0}.
        float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};


        RoundRectShape rs = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable sd = new ShapeDrawable(rs);

        // If color_000000 is missing, HGResource returns 0 and the shape paints transparent.
        int blackColor = HGResource.getColor(context, "color_000000");
        sd.getPaint().setColor(blackColor);
        Rect rect = new Rect();
        rect.top = 0;
        rect.left = 0;
        rect.bottom = 50;
        rect.right = 50;

        // The shape starts with fixed bounds of 50 by 50 pixels.
        sd.setBounds(rect);
        return sd;
    }


    /**
     * Builds a rounded rectangle with an outline; strokeWidth and cornerRadius are pixels, and
     * both colors are ARGB ints.
     */
    public static GradientDrawable getEditShape(int strokeWidth, int cornerRadius, int strokeColor, int fillColor)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        return drawable;
    }

    /**
     * 根据占用比例获取高度
     */
    public static int getHeight(Context context, float heightRatio)
    {
        // Returns a fraction of the current display height in pixels, truncated: ratio 0.5 on a
        // 1920-pixel-tall screen gives 960.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int hight = dm.heightPixels;
        return (int) (hight * heightRatio);
    }

    /** 截取bitmap左半边或者右半边 */
    public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPix,HalfType type)
    {
        // Rounds all four corners, then crops a strip of roundPix off one side so only the corners
        // on the kept side stay rounded. The round rectangle is drawn first as a mask, and SRC_IN
        // then keeps the source bitmap only where that mask is opaque.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPix, roundPix, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        // TOP keeps the upper part by dropping the bottom roundPix rows, BOTTOM drops the top
        // rows, and LEFT and RIGHT do the same with columns. For a 200 by 100 image and roundPix
        // 10, LEFT returns 190 by 100 starting at x 0. ALL has no case and gets the uncropped
        // image. roundPix must be smaller than the cropped side or createBitmap throws.
        switch (type){
            case BOTTOM:
                return Bitmap.createBitmap(roundConcerImage,0,roundPix,width,height-roundPix);
            case TOP:
                return Bitmap.createBitmap(roundConcerImage,0,0,width,height-roundPix);
            case RIGHT:
                return Bitmap.createBitmap(roundConcerImage,roundPix,0,width-roundPix,height);
            case LEFT:
                return Bitmap.createBitmap(roundConcerImage,0,0,width-roundPix,height);
        }

        return roundConcerImage;
    }

    /**
     * Builds a filled rounded rectangle with no stroke; the second argument is the fill color as
     * an ARGB int.
     */
    public static GradientDrawable getRoundDrawable(int radius, int red)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(red);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * 根据占用比例获取宽度
     */
    public static int getWidth(Context context, float widthRatio)
    {
        // Returns a fraction of the current display width in pixels, truncated: ratio 0.8 on a
        // 1080-pixel-wide screen gives 864.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int weight = dm.widthPixels;
        return (int) (weight * widthRatio);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        // Divides by density and adds 0.5 before truncating, which rounds positive results to the
        // nearest integer. For example, 301 px at density 3 is 100.33, giving 100.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int pxToSp(Context context, float pxValue)
    {
        // Uses the same rounding with scaledDensity, which also reflects the user's font size
        // setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * The radius is half the view's layout height, giving fully rounded ends, and the stroke is
     * one twentieth of that radius: a height of 100 gives radius 50 and stroke 2. The view must
     * already have layout params with a fixed height, because MATCH_PARENT and WRAP_CONTENT are
     * negative and give a zero or negative radius.
     */
    public static GradientDrawable whiteShapeBlackStrokeDrawable(Context context, View topView)
    {
        return ViewHelper.getEditShape((int) (topView.getLayoutParams().height * 0.5) / 20, (int) (topView.getLayoutParams().height * 0.5), HGResource.getColor(context, "color_000000"), HGResource.getColor(context, "color_FFFFFF"));
    }

    /**
     * Same geometry as the black variant, with a light gray color_EEEEEE outline.
     */
    public static GradientDrawable whiteShapeGrayStrokeDrawable(Context context, View topView)
    {
        return ViewHelper.getEditShape((int) (topView.getLayoutParams().height * 0.5) / 20, (int) (topView.getLayoutParams().height * 0.5), HGResource.getColor(context, "color_EEEEEE"), HGResource.getColor(context, "color_FFFFFF"));
    }

    /**
     * Same geometry as the black variant, with a color_F96F68 outline.
     */
    public static GradientDrawable whiteShapeRedStrokeDrawable(Context context, View topView)
    {
        return ViewHelper.getEditShape((int) (topView.getLayoutParams().height * 0.5) / 20, (int) (topView.getLayoutParams().height * 0.5), HGResource.getColor(context, "color_F96F68"), HGResource.getColor(context, "color_FFFFFF"));
    }


    /**
     * Selects which side getRoundCornerImage keeps; ALL keeps the whole rounded image.
     */
    public enum HalfType{
        LEFT,RIGHT,TOP,BOTTOM,ALL
    }
}
