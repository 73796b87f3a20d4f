package com.peldaria.gamesdk.rest.model;

/**
 * Update info decrypted from RSAResponse: version code, package size in bytes, description,
 * download url and the package's MD5.
 */
public class AppOTA {

    private int version;
    private long size;
    private String describe;
    private String url;
    private String md5_code;

    public int getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5_code() {
        return md5_code;
    }
}
