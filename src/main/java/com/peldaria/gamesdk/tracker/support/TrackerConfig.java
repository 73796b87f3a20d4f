/*
 * Shared constants for the tracker: endpoint prefixes, project names, SDK version and default
 * values; interface fields are implicitly public static final.
 */
package com.peldaria.gamesdk.tracker.support;

public interface TrackerConfig {

    String OS = "Android";

    String HTTP_TRACK_URL = "http://analytics.example:8106/sa?project=";

    String HTTP_CONFIG_URL = "http://analytics.example:8106/config/?project=";

    String HTTPS_TRACK_URL = "https://analytics.example/sa?project=";

    String HTTPS_CONFIG_URL = "https://analytics.example/config/?project=";

    String TRACK_EVENT_NAME = "track";

    String TEST_PROJECT_NAME = "game_cooperation_test";

    String PROJECT_NAME = "game_cooperation";


    String SDK_VERSION = "1.6.13"; // SDK版本号


    /**
     * Serves as the default value of the string fields in the event models.
     */
    String NO_DATA_TEXT = "无法获取"; // 公用提示语

    int DEFAULT_INT_VALUE = 0; // 默认的数字值

    long DEFAULT_LONG_VALUE = 0; // 默认值

    boolean DEFAULT_BOOLEAN_VALUE = false; // 默认布尔值

    int DEFAULT_RETRY_COUNT = 4; // 默认的重试次数

    String HOME_PAGE = "HomePage"; // 首页


}
