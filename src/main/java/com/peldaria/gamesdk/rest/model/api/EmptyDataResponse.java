/*
 * Reply with no fields of its own beyond the inherited internalCode.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

public class EmptyDataResponse extends BaseModel {

}
