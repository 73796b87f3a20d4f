/*
 * Result sink for account requests: either one success value, or an exception paired with an error
 * code.
 */
package com.peldaria.gamesdk.account;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e, int code);
}
