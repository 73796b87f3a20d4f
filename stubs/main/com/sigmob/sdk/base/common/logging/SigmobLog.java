// Stand-in for the Sigmob ad SDK's logger (com.sigmob.sdk.base.common.logging.SigmobLog): only error(String), written to android.util.Log.
package com.sigmob.sdk.base.common.logging;

import android.util.Log;

public final class SigmobLog {
    private SigmobLog() {
    }

    public static void error(String message) {
        Log.e("Sigmob", message);
    }
}
