package com.lorretia.mmgy.common;

/** One name=value parameter of a signed request. */
public interface NameValuePair {
    String getName();

    String getValue();
}
