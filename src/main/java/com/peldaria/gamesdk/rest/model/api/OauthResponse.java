/*
 * Server reply to a login, holding aibei_app_id, the user's open id, access token, nickname and
 * avatar URL. It also has flags for a new account and for real-name status.
 * OauthResultModel.toOauthModel copies the open id, token, nickname, avatar and real-name flag
 * from it. aibei_app_id and is_new_account are kept only here.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

import java.io.Serializable;

/**
 * Accessor names follow the field names, except that is_new_account() has no get prefix.
 */
public class OauthResponse extends BaseModel implements Serializable {

    private String aibei_app_id;
    private String open_id;
    private String access_token;
    private String nickname;
    private String avatar_url;
    private boolean is_new_account;

    private boolean has_real_name;  //是否实名验证过

    public boolean isHas_real_name() {
        return has_real_name;
    }

    public void setHas_real_name(boolean has_real_name) {
        this.has_real_name = has_real_name;
    }

    public String getAibei_app_id() {
        return aibei_app_id;
    }

    public void setAibei_app_id(String aibei_app_id) {
        this.aibei_app_id = aibei_app_id;
    }

    public boolean is_new_account() {
        return is_new_account;
    }

    public void setIs_new_account(boolean is_new_account) {
        this.is_new_account = is_new_account;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
