/*
 * Base for tracker event models. It stores the event type and an A/B test group, and serializes
 * the whole object with compact Gson. newInstance maps three event types to their subclasses, and
 * the public fields those subclasses add end up in the JSON.
 */
package com.peldaria.gamesdk.tracker.entity;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.support.JsonUtil;

public class BaseModel {
    public EventType PropertyEvent = EventType.NA;

    public BaseModel() {}

    public BaseModel(EventType propertyEvent) {
        PropertyEvent = propertyEvent;
    }

    public BaseModel(EventType propertyEvent, int abtest_group) {
        PropertyEvent = propertyEvent;
        this.abtest_group = abtest_group;
    }

    public int abtest_group = 0;

    public String toJSON() {
        return JsonUtil.toCompactJson(this);
    }

    protected EventType getType() {
        return PropertyEvent;
    }

    /**
     * Two models are equal whenever their event types match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseModel) {
            return getType().equals(((BaseModel) obj).getType());
        }
        return false;
    }

    public EventType getEventKey() {
        return PropertyEvent;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Any event type other than the three cases, including NA, yields null, and a null argument
     * makes the switch throw NullPointerException.
     */
    public static BaseModel newInstance(EventType eventType) {
        BaseModel model = null;
        switch (eventType) {
            case profile_set:
                model = new ProfileSetModel(eventType);
                break;
            case NewUser:
                model = new NewUserModel(eventType);
                break;
            case Login:
                model = new LoginModel(eventType);
                break;
        }
        return model;
    }
}
