// Stand-in for ByteDance AppLog's event API (analytics): no upload here, it keeps the events it is handed.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLogNewUtils {
    /** Every event, in order, as "name params". */
    public static final List<String> events = new ArrayList<String>();

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}
