/*
 * New-user event payload holding app id, role and OS; strings default to the NO_DATA_TEXT
 * placeholder and serialization comes from BaseModel.toJSON.
 */
package com.peldaria.gamesdk.tracker.entity;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.support.TrackerConfig;

public class NewUserModel extends BaseModel {
    public NewUserModel(EventType propertyEvent) {
        super(propertyEvent);
    }

    /**
     * 常量
     */
    public static final String ROLE_TOURIST = "Tourist"; // 游客
    public static final String ROLE_REGISTERED = "Registered"; // 注册

    /**
     * 属性
     */
    public String AppID = TrackerConfig.NO_DATA_TEXT;

    public String Role = TrackerConfig.NO_DATA_TEXT;

    public String OS = TrackerConfig.OS;


    /**
     * Adds no check, so every instance passes as valid.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
