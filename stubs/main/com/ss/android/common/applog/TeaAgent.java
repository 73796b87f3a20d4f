// Stand-in for ByteDance AppLog's TeaAgent (analytics): no upload here, it keeps what it is handed.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    /** The screen last resumed; null once it pauses. */
    public static Context resumed;
    public static String userUniqueId;

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        resumed = null;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }
}
