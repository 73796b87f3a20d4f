/*
 * Reply holding a list of Notice items; there is no setter, and the list is null on a newly
 * constructed object.
 */
package com.peldaria.gamesdk.rest.model.api;

import com.peldaria.gamesdk.rest.model.BaseModel;

import java.util.List;

public class NoticesResponse extends BaseModel{

    private List<Notice> notices;

    public List<Notice> getNotices() {
        return notices;
    }
}
