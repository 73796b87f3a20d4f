/*
 * Server configuration reply with a polling interval and two switches; only maa_switch can be
 * changed through a setter.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

public class ConfigResponse extends BaseModel {

    private int timeline_polling_interval;
    private boolean cache_switch;
    /**
     * Starts true on a newly constructed object, while the interval and cache_switch start at 0
     * and false.
     */
    private boolean maa_switch = true;

    public int getTimeline_polling_interval() {
        return timeline_polling_interval;
    }

    public boolean isCache_switch() {
        return cache_switch;
    }

    public boolean isMaa_switch() {
        return maa_switch;
    }

    public void setMaa_switch(boolean maa_switch) {
        this.maa_switch = maa_switch;
    }
}
