/*
 * Looks up resource ids by name and type in the running app's package at run time, with one helper
 * per type, and loads bitmaps from the class path. The string helpers pass the id they find on to
 * UiUtils for the text.
 */
package com.peldaria.gamesdk.floatmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldaria.gamesdk.util.UiUtils;

import java.io.InputStream;

public class ResourceHelper {
    private static final String TAG = "InkpaneGameSDK " + ResourceHelper.class.getSimpleName();

    /**
     * Type name for view ids, used by getId.
     */
    public static final String KEY_R = "id";

    public static final String KEY_DRAWABLE = "drawable";

    public static final String KEY_LAYOUT = "layout";

    public static final String KEY_STRING = "string";

    public static final String KEY_COLOR = "color";

    public static final String KEY_DIMEN = "dimen";

    public static final String KEY_STYLE = "style";

    /**
     * 根据资源名称和类型获取资源ID
     *
     * @param context    应用程序上下文
     * @param type       资源类型
     * @param name       资源名称
     * @return 资源ID, 0表示取得失败
     */
    public static int getResource(Context context, String type, String name) {
        Resources res = context.getResources(); // 资源管理类
        return res.getIdentifier(name, // 资源名
                type, // 资源类型
                context.getPackageName()); // 包名
    }

    /**
     * Reads assets/fileName through the class loader of the context's class rather than the
     * AssetManager. Any exception is printed and null is returned, and try-with-resources closes
     * the stream.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        try (InputStream assetsInputStream = context.getClass()
                    .getClassLoader().getResourceAsStream(
                            "assets/" + fileName)) {
            bitmap = BitmapFactory
                    .decodeStream(assetsInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取String类型的资源
     */
    public static String getString(Context context, String name) {
        return UiUtils.getString(context, getResource(context, KEY_STRING, name));
    }

    /**
     * Same lookup as above, with args handed to UiUtils along with the id.
     */
    public static String getString(Context context, String name, Object... args) {
        return UiUtils.getString(context, getResource(context, KEY_STRING, name), args);
    }

    /**
     * 获取Layout类型的资源
     */
    public static int getLayout(Context context, String name) {
        return getResource(context, KEY_LAYOUT, name);
    }

    /**
     * 获取Id类型的资源
     */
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
