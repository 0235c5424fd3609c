/*
 * Looks up skinnable colors, drawables, mipmaps and dimensions by name in the application's own
 * package and applies them to views. Every lookup goes through resolveResourceId, where a missing
 * name gives ID 0; value getters then fall back to a caller default or null, and the apply methods
 * report success as a boolean. Missing resources are logged rather than thrown.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.common.LogHelper;

public class SkinResource {

    private final static String TYPE_COLOR = "color";
    private final static String TYPE_DRAWABLE = "drawable";
    private final static String TYPE_MIPMAP = "mipmap";
    private final static String TYPE_DIMEN = "dimen";

    private final Resources resources;
    private final String packageName;

    /**
     * context must be non-null; it also triggers the one-time Res setup as a side effect.
     */
    public SkinResource(Context context) {
        Res.initIfNot(context);
        Context appContext = context.getApplicationContext();
        this.resources = appContext.getResources();
        this.packageName = appContext.getPackageName();
    }

    /**
     * The view always gets a color, the default when the name is unknown; the return value tells
     * whether the named color exists.
     */
    public boolean applyBackgroundColor(View target, String colorName, int defaultColor) {
        target.setBackgroundColor(getColor(colorName, defaultColor));
        return isValidResourceId(getColorId(colorName));
    }

    public boolean applyBackgroundResource(View target, String drawableName) {
        int backgroundResId = getDrawableId(drawableName);
        // A missing drawable leaves the view's current background untouched.
        if (!isValidResourceId(backgroundResId)) {
            return false;
        }
        try {
            target.setBackgroundResource(backgroundResId);
            return true;
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(2, "Skin drawable not found, name=" + drawableName);
            return false;
        }
    }

    public boolean applyMipmapBackground(View target, String mipmapName) {
        int backgroundResId = getMipmapId(mipmapName);
        // Same pattern as applyBackgroundResource, but the name is looked up as a mipmap.
        if (!isValidResourceId(backgroundResId)) {
            return false;
        }
        try {
            target.setBackgroundResource(backgroundResId);
            return true;
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(2, "Skin mipmap not found, name=" + mipmapName);
            return false;
        }
    }

    public boolean applyMipmapImage(ImageView target, String mipmapName) {
        int imageResId = getMipmapId(mipmapName);
        if (!isValidResourceId(imageResId)) {
            return false;
        }
        try {
            target.setImageResource(imageResId);
            return true;
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(2, "Skin mipmap not found, name=" + mipmapName);
            return false;
        }
    }

    public void applyTextColor(TextView target, String colorName, int defaultColor) {
        // Unlike the background methods, this reports nothing about whether the named color was
        // found.
        target.setTextColor(getColor(colorName, defaultColor));
    }

    public int getColor(int colorId, int defaultColor) {
        if (!isValidResourceId(colorId)) {
            return defaultColor;
        }
        try {
            // No theme is passed, so the value comes straight from the resources.
            return resources.getColor(colorId, null);
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(1, "Skin color not found, resId=" + colorId);
            return defaultColor;
        }
    }

    public int getColor(String name, int defaultColor) {
        return getColor(getColorId(name), defaultColor);
    }

    /**
     * Returns the color as six hex digits without alpha; an unparseable default becomes 0.
     */
    public String getColorHex(String name, String defaultHex) {
        int fallbackColor;
        try {
            fallbackColor = Color.parseColor(defaultHex);
        } catch (IllegalArgumentException e) {
            fallbackColor = 0;
        }
        // Masking with 0xFFFFFF drops alpha and %06X zero-pads, e.g. 0x80FF8800 gives #FF8800 and
        // 0xFF0000FF gives #0000FF.
        return String.format("#%06X", 0xFFFFFF & getColor(name, fallbackColor));
    }

    public int getColorId(String name) {
        return resolveResourceId(name, TYPE_COLOR);
    }

    public float getDimension(String name, float defaultValue) {
        int dimenId = resolveResourceId(name, TYPE_DIMEN);
        if (!isValidResourceId(dimenId)) {
            return defaultValue;
        }
        try {
            // Returns the dimension in pixels for the current display metrics.
            return resources.getDimension(dimenId);
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(1, "Skin dimen not found, resId=" + dimenId);
            return defaultValue;
        }
    }

    public Drawable getDrawable(String name) {
        return getDrawableByType(name, TYPE_DRAWABLE);
    }

    public int getDrawableId(String name) {
        return resolveResourceId(name, TYPE_DRAWABLE);
    }

    public Drawable getMipmap(String name) {
        return getDrawableByType(name, TYPE_MIPMAP);
    }

    public int getMipmapId(String name) {
        return resolveResourceId(name, TYPE_MIPMAP);
    }

    private int resolveResourceId(String resourceName, String resourceType) {
        // Empty or null names return 0 without a lookup or a log line.
        if (TextUtils.isEmpty(resourceName)) {
            return 0;
        }
        // Lookups always target this app's package name.
        int resourceId = resources.getIdentifier(resourceName, resourceType, packageName);
        if (!isValidResourceId(resourceId)) {
            LogHelper.Log(1, "Skin " + resourceType + " not found: " + resourceName + ", package=" + packageName);
        }
        return resourceId;
    }

    private Drawable getDrawableByType(String resourceName, String resourceType) {
        int resourceId = resolveResourceId(resourceName, resourceType);
        if (!isValidResourceId(resourceId)) {
            return null;
        }
        try {
            return resources.getDrawable(resourceId, null);
        } catch (Resources.NotFoundException e) {
            LogHelper.Log(2, "Skin " + resourceType + " not found, name=" + resourceName);
            return null;
        }
    }

    /**
     * getIdentifier returns 0 for a missing resource, so 0 is the not-found marker everywhere
     * here.
     */
    private static boolean isValidResourceId(int resourceId) {
        return resourceId != 0;
    }
}
