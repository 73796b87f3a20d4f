/*
 * Login event payload. String fields start as the NO_DATA_TEXT placeholder until set, and OS is
 * fixed from TrackerConfig. toJSON from BaseModel turns the public instance fields into JSON, and
 * Gson by default leaves out the static constants.
 */
package com.peldaria.gamesdk.tracker.entity;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.support.TrackerConfig;

public class LoginModel extends BaseModel {
    public LoginModel(EventType propertyEvent) {
        super(propertyEvent);
    }

    /**
     * 常量
     */
    public static final String ROLE_TOURIST = "Tourist"; // 游客
    public static final String ROLE_REGISTERED = "Registered"; // 注册

    public static final String AUTHORIZE_LOGIN = "UserLogin"; // 用户登录
    public static final String AUTHORIZE_RESUME = "Authorized"; // 授权恢复

    /**
     * 属性
     */

    public String AppID = TrackerConfig.NO_DATA_TEXT;

    public String Role = TrackerConfig.NO_DATA_TEXT;

    /**
     * Has no placeholder default, so it serializes as false unless set.
     */
    public boolean FirstTimeLogin;

    public String AuthorizeType = TrackerConfig.NO_DATA_TEXT;

    public String OS = TrackerConfig.OS;




    /**
     * Adds no check of its own, so every instance passes as valid.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
