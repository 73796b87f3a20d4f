package com.sigmob.sdk.base.common.preconditions;

public final class PreconditionConfig {

    /**
     * Every wrapper below passes this flag. When it is true, failed checks throw instead of only
     * logging.
     */
    private static volatile boolean enabled = true;

    public static String callerLocation() {
        try {
            // Index 3 counts frames from this method, so adding or removing a call layer shifts
            // which frame is reported. A stack that is too short ends in the catch and returns an
            // empty string.
            StackTraceElement element = (new Throwable()).getStackTrace()[3];
            return element.getFileName() + ": Line " + element.getLineNumber();
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean checkNotNull(Object obj) {
        // A null message makes a failure report the caller location.
        return Preconditions.ensureNotNull(obj, enabled, null, "");
    }

    public static boolean checkNotNullWithMessage(Object obj, String message) {
        return Preconditions.ensureNotNull(obj, enabled, message, "");
    }

    public static boolean checkMainThread(String message) {
        return Preconditions.checkMainThread(enabled, message, "");
    }

    public static boolean checkArgument(boolean expression) {
        return Preconditions.checkArgument(expression, enabled, "Illegal argument", "");
    }

    public static boolean checkArgumentWithMessage(boolean expression, String message) {
        return Preconditions.checkArgument(expression, enabled, message, "");
    }
}
