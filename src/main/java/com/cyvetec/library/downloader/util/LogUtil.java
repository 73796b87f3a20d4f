/*
 * Wraps android.util.Log behind DEBUG, which is true only if a "kkmh_debug" file exists under
 * FileUtil.SDPATH when the class loads. getLogMsg prefixes each message with the caller's class,
 * line and method, and the variants without a tag also take their tag from the caller. start and
 * print time a tag through the shared sTimeMap.
 */
package com.cyvetec.library.downloader.util;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 打印调试信息
 */
public class LogUtil {
    /**
     * 存在 kkmh_debug 文件时开启日志
     */
    public static boolean DEBUG =
            new File(FileUtil.SDPATH + "/kkmh_debug").exists();

    /**
     * Maps a tag to its start time in uptime millis. start creates the map lazily, and print
     * removes entries one tag at a time.
     */
    private static Map<String, Long> sTimeMap;
    private static final String TAG = LogUtil.class.getSimpleName();

    //耗时统计日志
    public static void start(String tag) {
        if (DEBUG) {
            if (sTimeMap == null) {
                sTimeMap = new HashMap<>();
            }
            sTimeMap.put(tag, SystemClock.uptimeMillis());
        }
    }

    //耗时统计日志
    public static void print(String tag) {
        print(tag, null);
    }

    //耗时统计日志
    public static void print(String tag, String msg) {
        if (DEBUG) {
            if (sTimeMap == null) {
                // With no map yet, print starts the tag right now, so the logged time is about 0
                // ms.
                start(tag);
            }
            Long originTime = sTimeMap.get(tag);
            if (originTime != null) {
                // msg is joined to the number with no separator, so msg "load " after 120 ms gives
                // "load 120 ms". A tag never started logs nothing but is still removed, so each
                // start is reported at most once.
                Log.d(tag, (msg == null ? "" : msg) + (SystemClock.uptimeMillis() - originTime) + " ms");
            }
            sTimeMap.remove(tag);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 描述：自定义异常打印
     *
     * @param tag
     * @param tr
     * @param msg
     */
    public static void d(String tag, Throwable tr, String msg) {
        if (DEBUG) {
            Log.d(tag, getLogMsg(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, getLogMsg(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, getLogMsg(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(getTagName(), getLogMsg(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, getLogMsg(msg));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(getTagName(), getLogMsg(msg));
        }
    }

    public static void e(String tag, Throwable tr, String msg) {
        if (DEBUG) {
            Log.e(tag, getLogMsg(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, getLogMsg(msg));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(getTagName(), getLogMsg(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, getLogMsg(msg));
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(getTagName(), getLogMsg(msg));
        }
    }

    private static String getTagName() {
        // Frame 2 is the code that called the logging method, since frame 0 is this method and
        // frame 1 the i, w, e or v wrapper; reaching it through a deeper call path would change
        // the result. A name with "$" keeps the part after the first "$" ("a.B$C" gives "C"), and
        // any other name keeps its simple class name.
        String className = new Throwable().fillInStackTrace().getStackTrace()[2].getClassName();
        if (className.contains("$")) {
            className = className.split("\\$")[1];
        } else if (className.contains(".")) {
            className = className.split("\\.")[className.split("\\.").length - 1];
        }
        return className;
    }

    /**
     * 描述：获取当前调用日志信息
     *
     * @param msg
     * @return
     */
    private static String getLogMsg(String msg) {
        // Uses the same frame-2 rule as getTagName, giving output such as "[ (Foo.java:42)#bar ]
        // msg".
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        String className = stackTraceElement.getClassName();
        if (className.contains("$")) {
            className = className.split("\\$")[1];
        } else if (className.contains(".")) {
            className = className.split("\\.")[className.split("\\.").length - 1];
        }
        String methodName = stackTraceElement.getMethodName();
        String lineNumber = stackTraceElement.getLineNumber() + "";

        return "[ (" + className + ".java:" + lineNumber + ")" + "#"
                + methodName + " ] " + msg;
    }
}
