/*
 * Looks up app resources by name at run time and scales sizes to the screen. Every typed lookup
 * ends in getResId, which asks the context's Resources for the identifier of a name and type
 * within the context's own package. It returns 0 when nothing matches or the lookup throws. The
 * value getters for color, string and drawable resolve the id first and then load the value,
 * falling back to 0, an empty string or null on any failure. Most public methods return that
 * fallback at once for a null context.
 */
package com.quadavio.platform.hgsdk.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class HGResource
{
    public static final String TAG = "HGResource";
    public static final float DIALOG_WIDTH_HEIGHT_RATIO = 1.08f;
    public static final String DEF_TYPE_ANIM = "anim";
    public static final String DEF_TYPE_ARRAY = "array";
    public static final String DEF_TYPE_COLOR = "color";
    public static final String DEF_TYPE_DIMEN = "dimen";
    public static final String DEF_TYPE_DRAWABLE = "drawable";
    public static final String DEF_TYPE_ID = "id";
    public static final String DEF_TYPE_INTEGER = "integer";
    public static final String DEF_TYPE_LAYOUT = "layout";
    public static final String DEF_TYPE_STRING = "string";
    public static final String DEF_TYPE_STYLE = "style";
    public static final String DEF_TYPE_STYLEABLE = "styleable";
    /**
     * Reference portrait screen size in pixels; getDisplaySize divides by the height value.
     */
    public static final float STANDARD_SCREEN_HEIGHT = 1920f;
    public static final float STANDARD_SCREEN_WIDTH = 1080f;
    public static final float DIALOG_SCREEN_RATIO = 0.41f;


    /**
     * Like the other id getters, returns 0 for a null context or an unknown name, and Android
     * never assigns 0 to a real resource.
     */
    public static int getAnimId(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_ANIM, name);
    }

    public static int getArrayId(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_ARRAY, name);
    }

    /**
     * Resolves the color id by name and then reads it. An unknown name gives id 0, so
     * Context.getColor throws and the catch returns 0. On platforms before API 23 that method is
     * missing and the error is caught the same way. The fallback 0 is also the value of fully
     * transparent black.
     */
    public static int getColor(Context context, String colorName)
    {
        if (context == null)
        {
            return 0;
        }
        int id = getColorId(context, colorName);
        try
        {
            return context.getColor(id);
        } catch (Throwable e)
        {
        }
        return 0;
    }

    private static int getColorId(Context context, String name)
    {
        return getResId(context, DEF_TYPE_COLOR, name);
    }

    public static int getDimenId(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_DIMEN, name);
    }

    /**
     * 根据尺寸伸缩
     */
    public static int getDisplaySize(Context context, float size)
    {
        // Scales a size given on the 1920 reference by the device's current width in pixels. For
        // example, size 100 on a 1080-pixel-wide screen gives 100 / 1920 * 1080 = 56.25, truncated
        // to 56.
        if (context == null)
        {
            return 0;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        return (int) ((size / STANDARD_SCREEN_HEIGHT) * width);
    }

    /**
     * 通过父类的 上下文 获取 图片
     */
    public static Drawable getDrawable(Context context, String name)
    {
        // Any failure, including id 0 from an unknown name, is swallowed and returns null, so
        // callers must check for null.
        if (context == null)
        {
            return null;
        }
        Drawable drawable = null;
        try
        {
            int resId = getDrawableId(context, name);
            drawable = context.getResources().getDrawable(resId);
        } catch (Throwable e)
        {
        }
        return drawable;
    }

    public static int getDrawableId(Context context, String iconName)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_DRAWABLE, iconName);
    }

    public static int getId(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_ID, name);
    }

    /**
     * Returns the identifier found under type integer, as the id lookups do, and not the number
     * that resource holds.
     */
    public static int getInteger(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_INTEGER, name);
    }

    public static int getLayoutId(Context context, String layoutName)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_LAYOUT, layoutName);
    }

    /**
     * Gives the shorter side of the current display in pixels, so it does not change with
     * rotation: 1080 on a 1080 by 1920 screen in either orientation.
     */
    public static int getMinEdge(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int hight = dm.heightPixels;
        int weight = dm.widthPixels;
        return Math.min(hight, weight);
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches, and the catch maps any thrown
     * error to 0 as well, so every caller treats 0 as not found. Searching under getPackageName
     * ties the lookup to the package of the given context.
     */
    private static int getResId(Context context, String type, String name)
    {
        int id = 0;
        try
        {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable e)
        {
        }
        return id;
    }

    /**
     * A missing name gives id 0, which makes Resources.getString throw; the stack trace is printed
     * and an empty string returned.
     */
    public static String getString(Context context, String stringName)
    {
        if (context == null)
        {
            return "";
        }
        int id = getStringId(context, stringName);
        try
        {
            return context.getResources().getString(id);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * params fill the format specifiers of the string resource as String.format would. A missing
     * name or a format mismatch ends in the catch and yields an empty string.
     */
    public static String getString(Context context, String stringName, Object[] params)
    {
        if (context == null)
        {
            return "";
        }
        int id = getStringId(context, stringName);
        try
        {
            return context.getResources().getString(id, params);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private static int getStringId(Context context, String stringName)
    {
        return getResId(context, DEF_TYPE_STRING, stringName);
    }

    public static int getStyle(Context context, String name)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_STYLE, name);
    }

    /**
     * Same lookup as getStyle: both search the style type.
     */
    public static int getThemeId(Context context, String styleName)
    {
        if (context == null)
        {
            return 0;
        }
        return getResId(context, DEF_TYPE_STYLE, styleName);
    }
}
