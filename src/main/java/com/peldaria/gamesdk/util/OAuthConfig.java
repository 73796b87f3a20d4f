/*
 * Constants for the OAuth callback: an extras key name and a request code.
 */
package com.peldaria.gamesdk.util;

/*
    OAuth相关的静态配置信息
 */
public class OAuthConfig {
    public static final String OAUTH_CALLBACK_KEY = "key_oauth_callback";
    public static final int CALLBACK_REQUEST_CODE = 101001;
}
