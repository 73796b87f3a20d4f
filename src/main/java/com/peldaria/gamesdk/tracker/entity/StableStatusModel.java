package com.peldaria.gamesdk.tracker.entity;

import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.support.TrackerConfig;

/**
 * 设备｜网络｜应用固有属性。
 */
public class StableStatusModel extends BaseModel {

    /**
     * The string fields start as null, which Gson leaves out of the JSON. The int fields start at
     * 0 and $wifi at false, so those are always written.
     */
    public StableStatusModel(EventType propertyEvent) {
        super(propertyEvent);
    }

    /**
     * $manufacturer
     * 设备厂商
     */
    public String $manufacturer;

    /**
     * $model
     * 设备型号
     */
    public String $model;

    /**
     * $lib
     * 客户端类型
     */
    public String $lib;

    /**
     * $lib_version
     * SDK版本号
     */
    public String $lib_version;

    /**
     * $os
     * 操作系统
     */
    public String $os;

    /**
     * $os_version
     * android系统版本
     */
    public String $os_version;

    /**
     * $screen_height
     * 手机屏幕高度
     */
    public int $screen_height = TrackerConfig.DEFAULT_INT_VALUE;

    /**
     * $screen_width
     * 手机屏幕宽度
     */
    public int $screen_width = TrackerConfig.DEFAULT_INT_VALUE;

    /**
     * $app_version
     * 当前应用的版本号
     */
    public String $app_version;

    /**
     * $wifi
     * app当前是否处于Wi-Fi网络下
     */
    public boolean $wifi;

    /**
     * $network_type
     * app当前的网络类型
     */
    public String $network_type;

    /**
     * $carrier
     * app当前的运营商
     */
    public String $carrier;

    /**
     * $country
     * 国家
     */
    public String $country;

    /**
     * $province
     * 省份
     */
    public String $province;

    /**
     * $city
     * 城市
     */
    public String $city;

    /**
     * $browser
     * 浏览器
     */
    public String $browser;

    /**
     * $browser_version
     * 浏览器版本
     */
    public String $browser_version;

    /**
     * AB测试的分组
     */
    public int s_abtest_group = TrackerConfig.DEFAULT_INT_VALUE;

    /**
     * Always true, since only the base result is returned.
     */
    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
