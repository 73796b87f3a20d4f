/*
 * Login result built from an OauthResponse by toOauthModel. It keeps the open id, access token,
 * nickname, avatar URL and real-name flag from the server reply. It also keeps a device-login flag
 * that the caller supplies, not the server. The accessors for open_id and access_token use camel
 * case, unlike the other fields.
 */
package com.peldaria.gamesdk.rest.model;

import com.peldaria.gamesdk.rest.model.api.OauthResponse;

import java.io.Serializable;

public class OauthResultModel extends BaseModel implements Serializable {

    private String open_id;
    private String access_token;
    private String nickname;
    private String avatar_url;

    private boolean has_real_name;

    public boolean isHas_real_name() {
        return has_real_name;
    }

    public void setHas_real_name(boolean has_real_name) {
        this.has_real_name = has_real_name;
    }

    public String getOpenId() {
        return open_id;
    }

    public void setOpenId(String open_id) {
        this.open_id = open_id;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    private boolean isDeviceLogin;


    public boolean isDeviceLogin() {
        return isDeviceLogin;
    }

    public void setDeviceLogin(boolean deviceLogin) {
        isDeviceLogin = deviceLogin;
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

    /**
     * A null response yields a blank model whose strings are null and whose flags are false.
     * isDeviceLogin is set only on the non-null path, so toOauthModel(null, true).isDeviceLogin()
     * returns false. aibei_app_id and is_new_account are not carried over.
     */
    public static OauthResultModel toOauthModel(OauthResponse response, boolean isDeviceLogin) {
        OauthResultModel oauthResultModel = new OauthResultModel();
        if (response == null) {
            return oauthResultModel;
        }
        oauthResultModel.setAccessToken(response.getAccess_token());
        oauthResultModel.setOpenId(response.getOpen_id());
        oauthResultModel.setDeviceLogin(isDeviceLogin);
        oauthResultModel.setNickname(response.getNickname());
        oauthResultModel.setAvatar_url(response.getAvatar_url());
        oauthResultModel.setHas_real_name(response.isHas_real_name());
        return oauthResultModel;
    }
}
