package com.peldaria.gamesdk.tracker.entity;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.support.JsonUtil;

/**
 * The "track" envelope around one event's properties model, as EventTracker.encodeEvent sends it.
 */
public class EventModel {

    public String distinct_id;

    public String original_id;

    public long time;

    public String type;

    public EventType event;

    public String project;

    public BaseModel properties;

    public static EventModel newInstance() {
        return new EventModel();
    }

    public String toJSON() {
        return JsonUtil.toCompactJson(this);
    }
}
