/*
 * Verification-code reply carrying whether the account is registered and a token. is_register()
 * has no get prefix, and the token accessors follow the verify_token spelling.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

public class VerifyCodeResponse extends BaseModel {

    private boolean is_register;
    /**
     * Spelled verify_token, unlike the veryfy_token fields elsewhere.
     */
    private String verify_token;

    public boolean is_register() {
        return is_register;
    }

    public void setIs_register(boolean is_register) {
        this.is_register = is_register;
    }

    public String getVerify_token() {
        return verify_token;
    }

    public void setVerify_token(String verify_token) {
        this.verify_token = verify_token;
    }

}
