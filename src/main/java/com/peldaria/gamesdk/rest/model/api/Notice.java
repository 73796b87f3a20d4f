package com.peldaria.gamesdk.rest.model.api;

/**
 * One notice of NoticesResponse. It has no field named code, which the envelope adapter would
 * unwrap. popRule 1 means show it once only.
 */
public class Notice {

    private String id;
    private String title;
    private String content;
    private int popRule;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPopRule() {
        return popRule;
    }
}
