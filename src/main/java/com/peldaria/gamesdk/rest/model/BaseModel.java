/*
 * Common base for REST response models: it carries the integer internalCode and serializes the
 * whole object to JSON through JsonHelper.
 */
package com.peldaria.gamesdk.rest.model;

import com.peldaria.gamesdk.util.JsonHelper;

public class BaseModel {

    public static final String KK_INTERNAL_CODE = "internalCode";

    public int internalCode;

    public int getInternalCode() {
        return internalCode;
    }

    public String toJSON() {
        return JsonHelper.toJson(this);
    }
}
