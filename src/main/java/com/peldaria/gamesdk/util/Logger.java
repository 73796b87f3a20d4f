/*
 * Wraps android.util.Log behind the public DEBUG switch, which starts false, so nothing is logged
 * until it is set. start and print pair up by tag to measure elapsed uptime in milliseconds, with
 * the shared map holding one start time per tag.
 */
package com.peldaria.gamesdk.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志相关util
 */
public class Logger {

    /**
     * Created lazily by the first start call while DEBUG is on; a later start with the same tag
     * overwrites the earlier time.
     */
    private static Map<String, Long> startTimes;

    private static final String TAG = "KKLogUtil";

    public static boolean DEBUG;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * put time now
     */
    public static void start(String tag) {
        if (DEBUG) {
            if (startTimes == null) {
                startTimes = new HashMap<>();
            }
            // uptimeMillis stops during deep sleep, so measured intervals leave out time the
            // device was asleep.
            startTimes.put(tag, SystemClock.uptimeMillis());
        }
    }

    /**
     * print loadTime
     */
    public static void print(String tag) {
        print(tag, null);
    }

    public static void print(String tag, String format) {
        if (DEBUG) {
            // no start() recorded yet
            if (startTimes == null) {
                return;
            }
            Long start = startTimes.get(tag);
            if (start != null) {
                long cost = SystemClock.uptimeMillis() - start;
                // With format "load: " and 42 ms elapsed this logs "load: 42 ms"; a null format
                // gives just "42 ms".
                Log.d(tag, (format == null ? "" : format) + cost + " ms");
            }
            // Removing the entry means each start yields at most one timing, and a second print
            // for the same tag logs nothing.
            startTimes.remove(tag);
        }
    }
}
