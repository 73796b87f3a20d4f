/*
 * Keys EventTracker uses to create and look up its pending models.
 */
package com.peldaria.gamesdk.tracker;

public enum EventType {

    Event,

    NA,

    StableStatus,

    profile_set,

    NewUser,   // 首次登录

    Login //非首次登陆

}
