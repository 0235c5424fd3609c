/*
 * Groups small stateless helpers for the plugin's screens. They size things from the screen
 * metrics, build a rounded solid-colour button background, convert pixels to sp and cut rounded
 * corners into a bitmap. They also wrap one private SharedPreferences file, and every preferences
 * call opens that same named file.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

public class Util {
    public static int getWidth(Context context, double ratio) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        // The longer screen side counts as the width whatever the orientation. On a 1080x2340
        // portrait screen, getWidth(context, 0.5) returns 1170.
        int width = Math.max(metric.heightPixels, metric.widthPixels);
        return (int) (width * ratio);
    }

    public static int getHeight(Context context, double ratio) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        // The shorter side counts as the height. With the same 1080x2340 screen,
        // getHeight(context, 0.5) returns 540.
        int height = Math.min(metric.heightPixels, metric.widthPixels);
        return (int) (height * ratio);
    }

    public static GradientDrawable getButtonImg(int radius, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        gradientDrawable.setColor(Color.parseColor(color));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static float px2sp(Context context, float pxVal) {
        // scaledDensity includes the user's font scale. For example, 30 px at a scaledDensity of
        // 3.0 gives 10 sp.
        return pxVal / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Bitmap getRoundedCornerBitmap(Context context, int resID, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The source bitmap is painted through a shader onto a new transparent ARGB_8888 bitmap of
        // the same size. Pixels outside the rounded path therefore stay fully transparent.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        Path path = new Path();
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // addRoundRect takes an x and a y radius for each corner, clockwise from top-left. Each
        // argument is repeated so that every corner is circular.
        float[] rid = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        path.addRoundRect(rectF, rid, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return output;
    }

    public final static class PreferencesTools {
        private static final String name = "QuadavioSdkPreferences";

        public static void clear(Context context) {
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a getString right after sees the new state.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
        }

        public static void remove(Context context, String field) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(field).apply();
        }

        public static void addString(Context context, String field, String value) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(field, value).apply();
        }

        public static String getString(Context context, String field) {
            // A field that was never stored returns an empty string.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(field, "");
        }
    }

}
