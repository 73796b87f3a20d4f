package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

/**
 * Update info answer: secret_value is AES ciphertext (Base64) of the AppOTA JSON.
 */
public class RSAResponse extends BaseModel {

    private String secret_value;

    public String getSecret_value() {
        return secret_value;
    }

    public void setSecret_value(String secret_value) {
        this.secret_value = secret_value;
    }
}
