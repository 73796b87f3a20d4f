/*
 * Real-name configuration reply made of a force flag and an int array. The array is stored in
 * pos_ary but exposed as getPos/setPos. Both accessors pass the array reference itself, so changes
 * to a returned array show in the model.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

public class RealNameConfigResponse extends BaseModel {

    private boolean is_force;
    private int[] pos_ary;

    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public int[] getPos() {
        return pos_ary;
    }

    public void setPos(int[] pos) {
        this.pos_ary = pos;
    }
}
