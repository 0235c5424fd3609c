/*
 * Looks up app resources by name at run time, so code can refer to them without compile-time R
 * constants. Most getters call Resources.getIdentifier against the context's package name with a
 * type such as drawable or string. Style and styleable lookups instead reflect over the nested
 * classes of that package's R class. A single instance is shared through a lazily loaded holder
 * class.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;

public class ResourceUtils {
    /**
     * The JVM initializes Holder on the first getInstance call, which creates the instance once
     * without explicit locking.
     */
    private static class Holder {
        private static final ResourceUtils INSTANCE = new ResourceUtils();
    }

    public static ResourceUtils getInstance() {
        return ResourceUtils.Holder.INSTANCE;
    }

    private ResourceUtils() {
    }

    /**
     * Looks the name up as an id resource; an unknown name yields id 0.
     */
    public View findViewByName(Context context, View parentView, String name){
        return parentView.findViewById(getResourceId(context, "id",name));

    }
    public int getAnimId(Context appContext, String key) {
        return appContext.getResources().getIdentifier(key, "anim", appContext.getPackageName());
    }

    public int getArrayId(Context appContext, String key) {
        return getResourceId(appContext, "array", key);
    }

    public int getColorId(Context appContext, String key) {
        return getResourceId(appContext, "color", key);
    }

    public int getDimenId(Context appContext, String key) {
        return getResourceId(appContext, "dimen", key);
    }

    /**
     * Loads the R class under the context's package name, finds the nested class whose simple name
     * equals resourceName and reads its static field named key. Returns null if the class or field
     * is missing or reflection fails.
     */
    private Object getResourceById(Context context, String key, String resourceName) {
        Object result = null;
        String packageName = context.getPackageName();
        String className = packageName + ".R";
        try {
            Class<?> cls = Class.forName(className);
            Class<?>[] declaredClasses = cls.getClasses();
            for (Class<?> declaredClass : declaredClasses) {
                String name = declaredClass.getSimpleName();
                if (name.equals(resourceName)) {
                    Field[] fields = declaredClass.getFields();
                    for (Field field : fields) {
                        String fieldName = field.getName();
                        if (fieldName.equals(key)) {
                            result = field.get(null);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An unknown key gives id 0, and Resources.getDrawable then throws NotFoundException rather
     * than returning null.
     */
    public Drawable getDrawable(Context appContext, String key) {
        return appContext.getResources().getDrawable(getDrawableId(appContext, key));
    }

    public int getDrawableId(Context appContext, String key) {
        return getResourceId(appContext, "drawable", key);
    }

    /**
     * Returns the identifier of the integer resource, not its value.
     */
    public int getInteger(Context appContext, String key) {
        return getResourceId(appContext, "integer", key);
    }

    public int getLayoutId(Context appContext, String key) {
        return getResourceId(appContext, "layout", key);
    }

    public int getResourceId(Context appContext, String key) {
        return getResourceId(appContext, "id", key);
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the package.
     */
    protected int getResourceId(Context appContext, String resourceName, String key) {
        return appContext.getResources().getIdentifier(key, resourceName, appContext.getPackageName());
    }

    /**
     * Throws NotFoundException for an unknown key, as getDrawable does.
     */
    public String getString(Context appContext, String key) {
        return appContext.getResources().getString(getStringId(appContext, key));
    }

    public String getString(Context appContext, String key, Object[] args) {
        return appContext.getResources().getString(getStringId(appContext, key), args);
    }

    public int getStringId(Context appContext, String key) {
        return getResourceId(appContext, "string", key);
    }

    /**
     * Returns -1 when reflection finds nothing, whereas the getIdentifier-based getThemeId returns
     * 0.
     */
    public int getStyle(Context context, String key) {
        Object result = getResourceById(context, key, "style");
        if (result != null) {
            return (Integer) result;
        } else {
            return -1;
        }
    }

    public int getStyleable(Context context, String key) {
        Object result = getResourceById(context, key, "styleable");
        if (result != null) {
            return (Integer) result;
        } else {
            return -1;
        }
    }

    /**
     * For styleable names the R field holds an int array of attribute IDs; returns null when it is
     * not found.
     */
    public int[] getStyleableArray(Context context, String key) {
        return (int[]) getResourceById(context, key, "styleable");
    }

    public int getThemeId(Context appContext, String key) {
        return getResourceId(appContext, "style", key);
    }
}
