// Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI).
// There is no analytics server here: it keeps every record it is handed (type, event, distinct_id, properties)
// in memory, where tests read it with getRecords().
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorsDataAPI {

    public enum DebugMode {
        DEBUG_OFF
    }

    private static SensorsDataAPI instance;

    private String serverUrl;
    private String configureUrl;
    private int flushBulkSize;
    private int flushInterval;
    private String distinctId;
    private final Map<String, Long> timers = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();

    /**
     * This stub builds a working instance on the first call. The SensorsData SDK gives no working
     * instance until the four-argument setup has run.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl,
                                                             String configureUrl, DebugMode debugMode) {
        SensorsDataAPI api = sharedInstance(context);
        // These are overwritten on every call in this stub. The SensorsData SDK keeps the instance
        // its first setup made.
        api.serverUrl = serverUrl;
        api.configureUrl = configureUrl;
        return api;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The value is only stored. Nothing is ever sent, so neither this nor the flush interval has
     * any effect.
     */
    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    public synchronized void identify(String distinctId) throws InvalidDataException {
        checkName("distinct_id", distinctId);
        this.distinctId = distinctId;
    }

    public synchronized void trackSignUp(String newDistinctId) throws InvalidDataException {
        checkName("distinct_id", newDistinctId);
        JSONObject record = record("track_signup", "$SignUp", null);
        put(record, "original_id", distinctId);
        put(record, "distinct_id", newDistinctId);
        distinctId = newDistinctId;
    }

    public synchronized void track(String eventName, JSONObject properties) throws InvalidDataException {
        checkName("event", eventName);
        Long start = timers.remove(eventName);
        if (start != null) {
            if (properties == null) properties = new JSONObject();
            put(properties, "event_duration", (System.currentTimeMillis() - start) / 1000.0);
        }
        record("track", eventName, properties);
    }

    public synchronized void profileSet(JSONObject properties) throws InvalidDataException {
        record("profile_set", null, properties);
    }

    public synchronized void trackTimer(String eventName) throws InvalidDataException {
        checkName("event", eventName);
        timers.put(eventName, System.currentTimeMillis());
    }

    /** Nothing to upload to: the records stay readable. */
    public void flush() {
    }

    /** What it has been handed, oldest first. */
    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(records);
    }

    /**
     * Only an empty value is rejected in this stub. The SensorsData SDK also checks names against
     * its allowed pattern.
     */
    private static void checkName(String what, String value) throws InvalidDataException {
        if (TextUtils.isEmpty(value)) {
            throw new InvalidDataException(what + " is empty");
        }
    }

    private JSONObject record(String type, String event, JSONObject properties) {
        JSONObject record = new JSONObject();
        put(record, "type", type);
        put(record, "event", event);
        put(record, "distinct_id", distinctId);
        put(record, "time", System.currentTimeMillis());
        put(record, "properties", properties);
        records.add(record);
        return record;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
