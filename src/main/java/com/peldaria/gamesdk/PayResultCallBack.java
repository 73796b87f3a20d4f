/*
 * Game-side callback that receives a payment's status, app id and transaction id.
 */
package com.peldaria.gamesdk;

public interface PayResultCallBack {
	
	public void onPayResult(int status, String appId, String transactionId);
	
}
