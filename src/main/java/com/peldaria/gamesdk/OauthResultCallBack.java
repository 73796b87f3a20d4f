/*
 * Game-side callback for account results: added account, failure with status code, removal and
 * cancel.
 */
package com.peldaria.gamesdk;

public interface OauthResultCallBack<T> {
	void onAddAccount(T result);

	void onFailure(Exception error, int statusCode);

	void onRemoveAccount();

	void onCancel();
}
