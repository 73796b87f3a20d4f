/*
 * Pay-order reply whose only field, data_secret, is exposed through accessors named secret_value.
 * The static parseRSAValue Base64-decodes such a string and decrypts the bytes with
 * AesUtil.decryptByPublicKey. Any failure reaches the caller as an Exception.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.crypto.AesUtil;
import com.peldaria.gamesdk.rest.model.BaseModel;

public class CreatePayOrderResponse extends BaseModel {

    private String data_secret;

    public String getSecret_value() {
        return data_secret;
    }

    public void setSecret_value(String secret_value) {
        this.data_secret = secret_value;
    }

    public static byte[] parseRSAValue(String secretValue) throws Exception{
        byte [] value = AesUtil.decodeBase64Bytes(secretValue);
        return AesUtil.decryptByPublicKey(value);
    }
}
