/*
 * Runs checks that return true when they pass and otherwise build a message and fail. A failing
 * check formats its message, or the caller location when the message is null, with the given
 * params. It then throws if enabled is true, or logs and returns false if not. Every check here
 * shares this pattern and differs only in its condition and exception type.
 */
package com.sigmob.sdk.base.common.preconditions;

import android.os.Looper;

import com.sigmob.sdk.base.common.logging.SigmobLog;

import java.util.IllegalFormatException;

public final class Preconditions {

    private static final String EMPTY = "";

    private Preconditions() {
    }

    /**
     * A null template becomes the text "null", so String.format always gets a pattern. Callers
     * pass EMPTY as an unused extra arg, which String.format ignores. A mismatch such as "%d" with
     * a String arg is logged, and the raw template is returned.
     */
    private static String format(String template, Object... args) {
        template = String.valueOf(template);

        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            SigmobLog.error("Sigmob preconditions had a format exception: " + e.getMessage());
            return template;
        }

    }

    /**
     * Enabled is fixed to true here, so a null object always throws NullPointerException rather
     * than returning false.
     */
    public static void checkNotNull(Object obj) {
        ensureNotNull(obj, true, "Object can not be null.", EMPTY);
    }

    static boolean ensureNotNull(Object obj, boolean enabled, String message, Object... params) {
        if (obj != null) {
            return true;
        } else {
            message = format(message == null ? PreconditionConfig.callerLocation() : message, params);

            // When disabled, a failure only logs, so callers must act on the false return
            // themselves.
            if (enabled) {
                throw new NullPointerException(message);
            } else {
                SigmobLog.error(message);
                return false;
            }
        }
    }

    static boolean checkMainThread(boolean enabled, String message, Object... params) {
        // A thread without a Looper has a null myLooper, which never equals the main looper, so
        // the check fails.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            return true;
        } else {
            message = format(message == null ? PreconditionConfig.callerLocation() : message, params);

            if (enabled) {
                throw new IllegalStateException(message);
            } else {
                SigmobLog.error(message);
                return false;
            }
        }
    }

    static boolean checkArgument(boolean expression, boolean enabled, String message, Object... params) {
        if (expression) {
            return true;
        } else {
            message = format(message == null ? PreconditionConfig.callerLocation() : message, params);

            if (enabled) {
                throw new IllegalArgumentException(message);
            } else {
                SigmobLog.error(message);
                return false;
            }
        }
    }

    private static boolean checkState(boolean expression, boolean enabled, String message, Object... params) {
        if (expression) {
            return true;
        } else {
            message = format(message == null ? PreconditionConfig.callerLocation() : message, params);

            if (enabled) {
                throw new IllegalStateException(message);
            } else {
                SigmobLog.error(message);
                return false;
            }
        }
    }
}
