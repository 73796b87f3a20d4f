/*
 * Resolves resource ids by name through reflection on the app's generated R class, so code without
 * compile-time R access can find layouts, ids, strings, colors, drawables and arrays. The typed
 * helpers all go through getResource, which returns 0 when nothing is found. Strings are then
 * resolved through UIUtil, and bitmaps are read from assets with the class loader.
 */
package com.cyvetec.library.downloader.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.util.UIUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

public class ResourceManager {
    private static final String TAG = "KKGameSDK " + ResourceManager.class.getSimpleName();

    public static final String KEY_R = "id";

    public static final String KEY_LAYOUT = "layout";

    public static final String KEY_STRING = "string";

    public static final String KEY_DRAWABLE = "drawable";

    public static final String KEY_ARRAY = "array";

    public static final String KEY_COLOR = "color";

    /**
     * Loads packageName + ".R" and scans its nested classes for one whose name after '$' equals
     * resourceKey. It then reads the static int field named resourceName. For example, ("layout",
     * "foo") reads R$layout.foo. A missing class, missing field or access failure is caught and
     * yields 0.
     */
    public static int getResource(Context context, String resourceKey, String resourceName) {
        int resourceId = 0;
        Class[] classes;
        Field field;
        try {
            String packageName = context.getPackageName();
            final Class<?> rClass = Class.forName(packageName + ".R");
            classes = rClass.getClasses();
            Class desireClass = null;
            Log.d(TAG, "getIdByName() returned: " + Arrays.toString(classes));
            for (int i = 0; i < classes.length; i++) {
                final String name = classes[i].getName();
                // Turns a nested class name such as "com.example.R$string" into "string" for
                // comparison with the key.
                if (name.split("\\$")[1].equals(resourceKey)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                field = desireClass.getField(resourceName);
                // The field is static, so the object argument of getInt is ignored.
                resourceId = field.getInt(desireClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return resourceId;
    }


    /**
     * 从资源文件中读取图片
     *
     * @param context  上下文对象
     * @param filename assets中资源所在的相对路径
     * @return 返回Bitmap对象
     */

    public static Bitmap getBitmap(Context context, String filename) {
        Bitmap bmp = null;
        try {
            // Reads "assets/" + filename as a class-loader resource. Any caught exception leaves
            // the result null.
            final ClassLoader loader = context.getClass().getClassLoader();
            try (InputStream in = loader.getResourceAsStream("assets/" + filename)) {
                bmp = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 获取资源文件中的string
     */
    public static String getString(Context context, String key) {
        // An unknown key resolves to id 0, which is passed on to UIUtil as is.
        return UIUtil.getString(context, getResource(context, KEY_STRING, key));
    }

    /**
     * 获取资源文件中的string
     */
    public static String getString(Context context, String key, Object... formatArgs) {
        return UIUtil.getString(context, getResource(context, KEY_STRING, key), formatArgs);
    }

    /**
     * 获取资源文件中的layout
     */
    public static int getLayout(Context context, String key) {
        return getResource(context, KEY_LAYOUT, key);
    }

    /**
     * 获取资源文件中的id（单个id，通过R.id.xxx）
     */
    public static int getId(Context context, String key) {
        return getResource(context, KEY_R, key);
    }

    /**
     * 获取资源文件的颜色id
     */
    public static int getColor(Context context, String key) {
        return getResource(context, KEY_COLOR, key);
    }

    /**
     * 获取资源文件的图片id
     */
    public static int getDrawable(Context context, String key) {
        return getResource(context, KEY_DRAWABLE, key);
    }

    /**
     * 获取资源文件的数组id
     */
    public static int getArray(String key) {
        // Takes its context from the DownloaderAgent singleton, so calling this before
        // setSingletonInstance throws NullPointerException.
        return getResource(DownloaderAgent.getInstance().getContext(), KEY_ARRAY, key);
    }
}
