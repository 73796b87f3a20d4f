/*
 * Resolves resources by type and name at runtime within the app's own package, so callers can
 * supply their own UI resources without compile-time ids. Each typed getter passes one of the KEY_
 * type strings to getResource. The name-based getString overloads resolve the id first and then
 * delegate to the id-based ones. getBitmap instead reads raw files under "assets/" through the
 * class loader.
 */
package com.yanzhenjie.permission.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * @description 提供一个通道获取资源,可用于自定义UI
 */
public class ResourceManager {

    public static final String KEY_COLOR = "color";
    public static final String KEY_DRAWABLE = "drawable";
    public static final String KEY_STRING = "string";
    public static final String KEY_LAYOUT = "layout";
    public static final String KEY_STYLE = "style";
    /**
     * This is the "id" resource type that getId uses.
     */
    public static final String KEY_R = "id";
    public static final String KEY_DIMEN = "dimen";

    private static final String TAG = "Permission" + ResourceManager.class.getSimpleName();


    /**
     * getIdentifier returns 0 when no match exists, so every typed getter can return 0. Passing
     * that 0 to getString makes Context.getString throw.
     */
    public static int getResource(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Bitmap getBitmap(Context context, String name) {
        Bitmap bitmap = null;
        // Try-with-resources closes the stream after decoding and skips the close when the stream
        // is null. Any exception is printed, and the method returns null.
        try (InputStream inputStream = context.getClass().getClassLoader().getResourceAsStream("assets/" + name)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getString(Context context, String name) {
        return getString(context, getResource(context, KEY_STRING, name));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        return getString(context, getResource(context, KEY_STRING, name), formatArgs);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * The format args are applied to the resolved string in the same way as String.format.
     */
    public static String getString(Context context, int id, Object... formatArgs) {
        return context.getString(id, formatArgs);
    }

    public static int getLayout(Context context, String name) {
        return getResource(context, KEY_LAYOUT, name);
    }

    public static int getId(Context context, String name) {
        return getResource(context, KEY_R, name);
    }

    public static int getColor(Context context, String name) {
        return getResource(context, KEY_COLOR, name);
    }

    public static int getDimen(Context context, String name) {
        return getResource(context, KEY_DIMEN, name);
    }

    public static int getStyle(Context context, String name) {
        return getResource(context, KEY_STYLE, name);
    }

}
