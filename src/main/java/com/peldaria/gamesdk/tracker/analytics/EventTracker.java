/*
 * Singleton that keeps one pending analytics model per event type and hands models to the
 * SensorsDataAPI library. init picks the project name, creates the library instance with URLs
 * built from that name, identifies the user and derives an A/B group. Callers fetch or create
 * models through getOrCreateModel and fill them. trackModel or uploadProfile then sends them and
 * drops them once sent. The StableStatus model is never removed, and encodeEvent merges its device
 * fields into every event envelope it builds.
 */
package com.peldaria.gamesdk.tracker.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.entity.BaseModel;
import com.peldaria.gamesdk.tracker.entity.EventModel;
import com.peldaria.gamesdk.tracker.entity.StableStatusModel;
import com.peldaria.gamesdk.tracker.support.TrackerConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    private static final String TAG = "GameSdk " + EventTracker.class.getSimpleName();

    /**
     * Both flush limits take effect only once init passes them to the library; 600000 is in
     * milliseconds.
     */
    private static final int FLUSH_INTERVAL = 600000;//时间间隔10分钟

    private static final int FLUSH_BULK_SIZE = 200;//数据条数

    private static EventTracker instance;

    /**
     * The method lock already serializes the null check, so exactly one instance is built even
     * when several threads make the first call at once.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                instance = new EventTracker();
            }
        }
        return instance;
    }

    private EventTracker() {
    }

    /**
     * Pending models, matched by the models' equals; getOrCreateModel adds to this list only when
     * no equal model is present, so it holds at most one per equal model.
     */
    private final List<BaseModel> models = new ArrayList<>();

    public synchronized int modelCount() {
        return models.size();
    }

    /**
     * Builds a fresh model for the type only to use as a lookup key. If an equal model is already
     * pending, the stored one is returned and the fresh one is discarded; otherwise the fresh one
     * is stored and returned. Callers therefore change the shared stored model, and values set by
     * one caller are seen by later calls for the same type until the model is removed.
     */
    public synchronized BaseModel getOrCreateModel(EventType eventType) {
        BaseModel model = BaseModel.newInstance(eventType);
        synchronized (models) {
            int index = models.indexOf(model);
            if (index >= 0) {
                model = models.get(index);
            } else {
                models.add(model);
            }
        }
        return model;
    }

    /**
     * Starts as the production name; init may switch it to the test name, and the URL builders and
     * buildEventModel read it at call time.
     */
    private String project = TrackerConfig.PROJECT_NAME;

    public String getProject() {
        return project;
    }

    /**
     * Appends the current project as a query parameter, so the result depends on the project that
     * init chose just before calling it.
     */
    private String buildTrackUrl(boolean isHttps) {
        if (isHttps) {
            return "https://sa.analytics.example/sa?project=" + project;
        } else {
            return "http://sa.analytics.example:8106/sa?project=" + project;
        }
    }

    private String buildConfigUrl(boolean isHttps) {
        if (isHttps) {
            return "https://sa.analytics.example/config/?project=" + project;
        } else {
            return "http://sa.analytics.example:8106/config/?project=" + project;
        }
    }

    /**
     * Side effect: creates and stores the model if none is pending, so asking for an absent type
     * adds an empty model; isModelValid does the same.
     */
    public String getModelJson(EventType eventType) {
        BaseModel model = getOrCreateModel(eventType);
        return model.toJSON();
    }

    public boolean isModelValid(EventType eventType) {
        BaseModel model = getOrCreateModel(eventType);
        return model.isValid();
    }

    /**
     * StableStatus is exempt so the shared device fields outlive every send. For other types, a
     * fresh equal instance serves as the key and removal goes through equals.
     */
    public synchronized void removeModel(EventType eventType) {
        if (EventType.StableStatus.equals(eventType)) return;
        BaseModel model = BaseModel.newInstance(eventType);
        synchronized (models) {
            if (models.contains(model)) {
                models.remove(model);
            }
        }
    }

    /**
     * A valid model is sent under its event key and then dropped. If JSON parsing fails or the
     * library rejects the data, the exception is printed and the model stays pending. An invalid
     * model is dropped without being sent.
     */
    public void trackModel(Context context, EventType eventType) {
        BaseModel model = getOrCreateModel(eventType);
        if (model.isValid()) {
            try {
                JSONObject jsonObject = new JSONObject(model.toJSON());
                SensorsDataAPI.sharedInstance(context)
                        .track(model.getEventKey().toString(), jsonObject);
                removeModel(eventType);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            removeModel(eventType);
        }
    }

    /**
     * Wraps the model in an EventModel envelope and adds the stable device properties. The JSON is
     * then Base64-encoded with the URL-safe alphabet and no line breaks, so the result contains no
     * '+', '/' or newline characters.
     */
    public String encodeEvent(BaseModel baseModel, String distinct_id, String original_id) {
        return Base64.encodeToString(attachStableProperties(
                buildEventModel(baseModel, distinct_id, original_id).toJSON()).getBytes(),
                Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * The model itself becomes properties and its event key becomes the event name. The current
     * project and wall-clock time in milliseconds are stamped, and type is fixed to track.
     */
    private EventModel buildEventModel(BaseModel baseModel, String distinct_id, String original_id) {
        EventModel des = EventModel.newInstance();
        des.distinct_id = distinct_id;
        des.original_id = original_id;
        des.time = System.currentTimeMillis();
        des.type = "track";
        des.event = baseModel.getEventKey();
        des.project = project;
        des.properties = baseModel;
        return des;
    }

    /**
     * Reparses the envelope JSON and copies stable device fields into its properties object.
     * Strings are copied only when non-empty, screen sizes only when non-zero, $wifi always, and
     * abtest_group only after init has set a group. If properties is absent or JSON parsing fails,
     * the input string comes back unchanged, because model is reassigned only at the end of the
     * success path.
     */
    private String attachStableProperties(String model) {
        try {
            JSONObject jsonObject = new JSONObject(model);
            // getInstance returns this same singleton, since the constructor is private; the
            // stable model is created here if it was not pending yet.
            StableStatusModel stableStatusModel
                    = (StableStatusModel) EventTracker.getInstance()
                    .getOrCreateModel(EventType.StableStatus);
            if (!jsonObject.isNull("properties")) {
                JSONObject pro = (JSONObject) jsonObject.get("properties");
                if (!TextUtils.isEmpty(stableStatusModel.$app_version)) {
                    pro.put("$app_version", stableStatusModel.$app_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$country)) {
                    pro.put("$country", stableStatusModel.$country);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$city)) {
                    pro.put("$city", stableStatusModel.$city);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$province)) {
                    pro.put("$province", stableStatusModel.$province);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$lib)) {
                    pro.put("$lib", stableStatusModel.$lib);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$lib_version)) {
                    pro.put("$lib_version", stableStatusModel.$lib_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$manufacturer)) {
                    pro.put("$manufacturer", stableStatusModel.$manufacturer);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$model)) {
                    pro.put("$model", stableStatusModel.$model);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$os)) {
                    pro.put("$os", stableStatusModel.$os);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$os_version)) {
                    pro.put("$os_version", stableStatusModel.$os_version);
                }
                if (stableStatusModel.$screen_height != 0){
                    pro.put("$screen_height", stableStatusModel.$screen_height);
                }
                if (stableStatusModel.$screen_width != 0){
                    pro.put("$screen_width", stableStatusModel.$screen_width);
                }
                // $wifi is a boolean with no empty state, so false is sent as well.
                pro.put("$wifi", stableStatusModel.$wifi);

                if (!TextUtils.isEmpty(stableStatusModel.$browser)) {
                    pro.put("$browser", stableStatusModel.$browser);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$browser_version)) {
                    pro.put("$browser_version", stableStatusModel.$browser_version);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$carrier)) {
                    pro.put("$carrier", stableStatusModel.$carrier);
                }
                if (!TextUtils.isEmpty(stableStatusModel.$network_type)) {
                    pro.put("$network_type", stableStatusModel.$network_type);
                }
                // -1 means init has not run or returned early, since a computed group always lies
                // between 0 and 99.
                if (abTestGroup != -1) {
                    pro.put("abtest_group", abTestGroup);
                }
                model = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Only the first element of canUseTestEnv is read, and an absent or false value selects the
     * production project. Outside the main process the method returns before touching the project,
     * the library or the A/B group, which leaves abTestGroup at -1.
     */
    public void init(Context context, String bindId, boolean... canUseTestEnv) {
        if (!isMainProcess(context)) return;
        if (canUseTestEnv != null && canUseTestEnv.length > 0 && canUseTestEnv[0]) {
            project = TrackerConfig.TEST_PROJECT_NAME;
        } else {
            project = TrackerConfig.PROJECT_NAME;
        }
        // The configured instance must be created here, before the single-argument sharedInstance
        // calls and before identify.
        SensorsDataAPI.sharedInstance(
                context,
                buildTrackUrl(true),
                buildConfigUrl(true),
                SensorsDataAPI.DebugMode.DEBUG_OFF);
        SensorsDataAPI.sharedInstance(context).setFlushBulkSize(FLUSH_BULK_SIZE);
        SensorsDataAPI.sharedInstance(context).setFlushInterval(FLUSH_INTERVAL);
        // bindId becomes the library's distinct id.
        identify(context, bindId);
        // bucket the id into one of 100 A/B test groups
        int hashcode = UUID.nameUUIDFromBytes(bindId.getBytes()).hashCode();
        // hashCode may be negative, so the remainder lies between -99 and 99 before abs. For
        // example, a hash of -1234 gives -34 and then group 34. Taking abs of the remainder rather
        // than of the hash avoids Math.abs(Integer.MIN_VALUE), which stays negative.
        abTestGroup = Math.abs(hashcode % 100);
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name.
     * A process started under a suffixed name such as package:remote therefore returns false.
     */
    private boolean isMainProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list
                = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String processName = context.getPackageName();
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
            if (runningAppProcessInfo.pid == pid && processName.equals(runningAppProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An InvalidDataException from the library is printed and swallowed, so callers get no sign
     * that the id was rejected.
     */
    public void identify(Context context, String distinctId) {
        try {
            SensorsDataAPI.sharedInstance(context).identify(distinctId);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * originalId is identified first so that trackSignUp records the link from it to distinctId;
     * errors are printed and swallowed as in identify.
     */
    public void identifyAndSignUp(Context context, String originalId, String distinctId) {
        try {
            SensorsDataAPI.sharedInstance(context).identify(originalId);
            SensorsDataAPI.sharedInstance(context).trackSignUp(distinctId);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the profile_set model as user profile properties rather than as an event. Unlike
     * trackModel, it leaves an invalid profile model pending instead of removing it, and a failed
     * upload also keeps it.
     */
    public void uploadProfile(Context context) {
        BaseModel model = getOrCreateModel(EventType.profile_set);
        if (model.isValid()) {
            try {
                JSONObject jsonObject = new JSONObject(model.toJSON());
                SensorsDataAPI.sharedInstance(context).profileSet(jsonObject);
                removeModel(EventType.profile_set);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays -1 until init computes a group; encodeEvent output carries abtest_group only once a
     * group is set.
     */
    private int abTestGroup = -1;

    public int getAbTestGroup() {
        return abTestGroup;
    }

    /**
     * Forwards the event name to the library's timer; a rejected name is printed and ignored.
     */
    public void trackTimerEvent(Context context, String event) {
        try {
            SensorsDataAPI.sharedInstance(context).trackTimer(event);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a caller-built JSON event directly, bypassing the pending models and the
     * stable-property merge.
     */
    public void trackJsonEvent(Context context, String tag, JSONObject jo) {
        try {
            SensorsDataAPI.sharedInstance(context).track(tag, jo);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the shared stable model, creating it if absent. The comparison is exact and
     * case-sensitive, so "wifi" or null gives $wifi false, and null also sets $network_type to
     * null.
     */
    public void setNetworkType(String networkType) {
        StableStatusModel stableStatusModel =
                (StableStatusModel) EventTracker.getInstance().getOrCreateModel(EventType.StableStatus);
        stableStatusModel.$wifi = "WIFI".equals(networkType);
        stableStatusModel.$network_type = networkType;
    }

    /**
     * Asks the library to send its queued events now, instead of waiting for the interval or bulk
     * size set in init.
     */
    public void flush(Context context) {
        SensorsDataAPI.sharedInstance(context).flush();
    }
}
