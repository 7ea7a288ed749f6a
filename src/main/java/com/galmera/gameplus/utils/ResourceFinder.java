/*
 * Looks up resource ids of the app's own package by name at run time. Each typed getter passes a
 * fixed type name and the context's package name to Resources.getIdentifier, and getString then
 * reads the text. Styleable entries are not looked up through getIdentifier: getResourceId loads
 * the package's generated R class by reflection and reads the matching static field, which
 * getStyleable and getStyleableArray then cast.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceFinder {

    /**
     * Private so the static helpers are used without instances.
     */
    private ResourceFinder() {
    }

    /**
     * General form for any type name: getId(ctx, "layout", "main") equals getLayoutId(ctx,
     * "main"). getIdentifier returns 0 when no resource has that name and type, so callers should
     * check for 0.
     */
    public static int getId(Context context, String resourceType, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, resourceType, context.getPackageName());
    }

    public static int getId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "anim", context.getPackageName());
    }

    public static int getArrayId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "array", context.getPackageName());
    }

    public static int getRawId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "raw", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "layout", context.getPackageName());
    }

    public static int getColorId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "drawable", context.getPackageName());
    }

    public static int getAttrId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "attr", context.getPackageName());
    }

    public static int getStyleId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "style", context.getPackageName());
    }

    public static int getStringId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "string", context.getPackageName());
    }

    public static String getString(Context context, String resourceKey) {
        // An unknown key gives id 0, and Context.getString(0) throws Resources.NotFoundException
        // rather than returning null.
        return context.getString(context.getResources().getIdentifier(resourceKey, "string", context.getPackageName()));
    }

    public static int getDimenId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "dimen", context.getPackageName());
    }

    public static int getIntegerId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "integer", context.getPackageName());
    }

    public static int getBoolId(Context context, String resourceKey) {
        return context.getResources().getIdentifier(resourceKey, "bool", context.getPackageName());
    }

    /**
     * Expects the named R.styleable field to hold a single int, such as an attribute's index
     * inside a declare-styleable array.
     */
    public static int getStyleable(Context context, String resourcekey) {
        return (Integer) getResourceId(context, resourcekey, "styleable");
    }

    /**
     * Expects the field to hold the attribute id array of a declare-styleable; an int field here
     * fails the cast with ClassCastException.
     */
    public static int[] getStyleableArray(Context context, String resourcekey) {
        return (int[]) getResourceId(context, resourcekey, "styleable");
    }

    /**
     * Returns the static field value boxed as Object. It returns null when the R class, the inner
     * class or the field is not found, or when reading the field fails.
     */
    private static Object getResourceId(final Context context, final String resourceKey,
            final String resourceType) {
        String packageName = context.getPackageName();
        Class<?> r;
        try {
            r = Class.forName(packageName + ".R");
            Class<?>[] innerClassesOfR = r.getClasses();
            Class<?> testing;
            /* loop over inner classes of R.java */
            for (int i = 0; i < innerClassesOfR.length; i++) {
                testing = innerClassesOfR[i];
                // Inner classes are matched by simple name, so resourceType "styleable" selects
                // R.styleable.
                if (testing.getSimpleName().equals(resourceType)) {
                    Field[] fields = testing.getFields();
                    /* loop over public static final fields of R.* */
                    for (int j = 0; j < fields.length; j++) {
                        if (fields[j].getName().equals(resourceKey)) {
                            // get(null) works because R fields are static; the first field with
                            // the exact key name wins.
                            return fields[j].get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
