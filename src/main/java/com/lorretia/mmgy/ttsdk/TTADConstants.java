/*
 * Constants for the ad SDK: app name and ID, the rewarded-video and banner placement IDs that
 * TTAdWatchSdk sends as ad slot code IDs, and three configuration key strings.
 */
package com.lorretia.mmgy.ttsdk;

public class TTADConstants {

    public static final String APP_NAME = "猫咪公寓-taptap";
    public static final String APP_ID = "5023913";
    public static final String PLACEMENT_ID = "923913167";    //激励视频ID
    public static final String BANNER_ID = "923913767";    //横幅广告ID
    public static final String CONF_APP_TITLE = "conf_appTitle";
    public static final String CONF_APP_DESC = "conf_appDesc";
    public static final String CONF_HALF_SPLASH = "conf_half_splash";

}
