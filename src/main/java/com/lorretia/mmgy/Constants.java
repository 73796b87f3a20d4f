package com.lorretia.mmgy;

public class Constants {
    /** The logged-in user handed to the game: open id and token, then nickname and avatar from WeChat. */
    public static class WX_AUTH_INFO {
        public static String WX_AUTH_OPEN_ID = "";
        public static String WX_AUTH_TOKEN = "";
        public static String WX_AUTH_NICKNAME = "";
        public static String WX_AUTH_HEAD_IMG_URL = "";
    }
}
