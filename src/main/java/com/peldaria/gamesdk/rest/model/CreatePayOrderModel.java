package com.peldaria.gamesdk.rest.model;

import java.io.Serializable;

/**
 * Holds the two strings of a pay order, aibei_app_id and trans_id, with plain accessors. It is
 * Serializable and inherits internalCode and JSON output from BaseModel.
 */
public class CreatePayOrderModel extends BaseModel implements Serializable {

    private String aibei_app_id;
    private String trans_id;


    public String getAibei_app_id() {
        return aibei_app_id;
    }

    public void setAibei_app_id(String aibei_app_id) {
        this.aibei_app_id = aibei_app_id;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

}
