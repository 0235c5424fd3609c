/*
 * Static helpers for a user-agreement UI built in code. They make rounded GradientDrawable and
 * ShapeDrawable backgrounds from colors and radii, turn drawables into bitmaps, and clip bitmaps
 * to rounded corners. They also scale sizes from the screen's pixel dimensions, rate-limit clicks,
 * and build or parse small JSON status strings. The rounded-bitmap overloads all funnel into the
 * eight-value radii version, and the string form of getButtonImg delegates to its int form. The
 * only shared mutable state is the last click time, guarded by the class lock in isClickAllowed.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Time of the previous isClickAllowed call in epoch milliseconds; it starts at 0, so the first
     * call is allowed.
     */
    private static long mLastClickTime;
    /**
     * JSON keys read by getResponseFromJson; getResult writes different keys, "code" and "msg"
     * with a nested "errorCode".
     */
    private static String STATUS = "status";
    private static String MSG = "msg";
    private static String DATA = "data";

    private static final long MIN_CLICK_DELAY_TIME = 500;


    //drawable转bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable that holds a bitmap returns it directly without drawing; one whose
        // bitmap is null falls through to rendering like any other drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }
        // Drawables without an intrinsic size, which report -1 as solid colors do, get a 1 x 1
        // bitmap because createBitmap rejects zero or negative sizes.
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable
                .getIntrinsicWidth() : 1;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable
                .getIntrinsicHeight() : 1;

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, or draw uses whatever bounds the drawable had before and
        // may leave the bitmap blank or partly drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static GradientDrawable getButtonImg(int radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static GradientDrawable getButtonImg(int radius, String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything it cannot parse.
        return getButtonImg(radius, Color.parseColor(color));
    }

    public static GradientDrawable getEditShape(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Stroke width is radius / 20 in integer math, so radius 40 gives a 2 px border and any
        // radius under 20 gives width 0.
        gradientDrawable.setStroke(radius / 20, Color.parseColor("#EEEEEE"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static GradientDrawable getEditShape(int radius, String strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(radius / 20, Color.parseColor(strokeColor));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * An explicit strokeWidth in pixels replaces the radius / 20 rule of the other overloads.
     */
    public static GradientDrawable getEditShape(int radius, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor("#EEEEEE"));
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * Only the fill color is chosen by the caller; the stroke keeps the fixed #EEEEEE.
     */
    public static GradientDrawable getEditShape(int radius, int strokeWidth, String solidColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(strokeWidth, Color.parseColor("#EEEEEE"));
        gradientDrawable.setColor(Color.parseColor(solidColor));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static int getWidth(Context context, double rate) {
        // Truncates toward zero: a 1080 px wide screen with rate 0.095 gives 102.6, returned as
        // 102. The width follows the current orientation.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * rate);
    }

    public static int getHeight(Context context, double rate) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * rate);
    }

    public static synchronized boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        // The timestamp is updated on every call, allowed or not. Taps at 0, 300, 700 and 1300 ms
        // give allowed (if the last call was long before), refused (300 ms gap), refused (400) and
        // allowed (600), so steady tapping under 500 ms apart stays blocked.
        boolean allowed = (curClickTime - mLastClickTime) > MIN_CLICK_DELAY_TIME;
        mLastClickTime = curClickTime;
        return allowed;
    }

    public static ShapeDrawable getRoundShape(int roundPx, String fillColor) {
        // Radii go in x,y pairs clockwise from top-left, so only the top-left and top-right
        // corners are rounded and the bottom edge stays square.
        float[] radii = new float[]{roundPx, roundPx, roundPx, roundPx, 0, 0, 0, 0};
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
        //填充色
        shapeDrawable.getPaint().setColor(Color.parseColor(fillColor));

        // Starting bounds of 50 x 50 px; they matter only where the drawable is drawn without
        // being given new bounds.
        Rect outerR = new Rect();
        outerR.top = 0;
        outerR.left = 0;
        outerR.bottom = 50;
        outerR.right = 50;
        shapeDrawable.setBounds(outerR);
        return shapeDrawable;
    }

    public static int sp2Pixel(Context ctx, float sp) {
        // Scales with the screen's longer side rather than display density: sp / 850 × max(width,
        // height), truncated. For sp 16 on a 1080 x 1920 screen, 16 / 850 × 1920 ≈ 36.1, giving 36
        // px.
        return (int) (sp /850 * Math.max(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels));
    }

    /**
     * Draws the bitmap into a new same-size bitmap, keeping only pixels inside a rounded
     * rectangle. radii needs eight values, x and y for each corner clockwise from top-left.
     * Returns null for null input, and the input itself when either side is zero or less.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float[] radii) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the path stays
        // see-through.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own positions; CLAMP only matters beyond the
        // source edges, which a path of the same size does not reach.
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);

        canvas.drawPath(path, paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        // A zero or negative radius returns the same bitmap object unchanged.
        if (radius <= 0) {
            return bitmap;
        }
        // The first four values are zero, so the top corners stay square and only the bottom-right
        // and bottom-left corners get the radius.
        float[] radii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius};
        return getRoundedCornerBitmap(bitmap, radii);
    }

    public static Bitmap getRoundedCornerBitmap(Context context, int resourceID, float topLeftRadius, float topRightRadius, float botRightRadius, float botLeftRadius) {
        // Resource id 0 short-circuits to null, and a resource that does not decode to a bitmap
        // also gives null.
        if (context == null || resourceID == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID);
        if (bitmap == null) {
            return null;
        }
        float[] radii = new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                botRightRadius, botRightRadius,
                botLeftRadius, botLeftRadius};
        return getRoundedCornerBitmap(bitmap, radii);
    }

    /**
     * Status 0 builds {"code":0} only; any other status adds a nested object, so getResult(2, 7)
     * gives {"code":2,"msg":{"errorCode":7}}. Returns an empty string if building the JSON throws.
     */
    public static String getResult(int status, int msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", status);
            if (status != 0) {
                JSONObject data = new JSONObject();
                data.put("errorCode", msg);
                jsonObject.put("msg", data);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }



    /**
     * Filled only by getResponseFromJson; the fields have getters but no setters, and data stays
     * null when the response has no data key.
     */
    public static class ResponseData {

        String data;
        String msg;
        int status;

        public String getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }
    }
    //从response中取出内容
    public static ResponseData getResponseFromJson(String responseString) {
        // Needs a JSON object with an int status and a msg value. If the text is not a JSON
        // object, either key is missing, or status is not a number, the exception is printed and
        // null is returned, so callers must check for null.
        ResponseData responsedata = new ResponseData();

        JSONObject obj = null;
        try {
            obj = new JSONObject(responseString);
            responsedata.status = obj.getInt(STATUS);
            responsedata.msg = obj.getString(MSG);
            if (obj.has(DATA)) {
                responsedata.data = obj.getString(DATA);
            }

            return responsedata;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
