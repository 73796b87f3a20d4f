/*
 * Selects which SSO request loginByAccountType sends.
 */
package com.peldaria.gamesdk.account;

public enum AccountType {
    /**
     * KK账号登录
     */
    KK_ACCOUNT,

    /**
     * 设备账号登录
     */
    DEVICE_ACCOUNT
}
