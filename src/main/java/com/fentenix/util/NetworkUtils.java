package com.fentenix.util;

import android.text.TextUtils;

public class NetworkUtils {
	/** A WAP network reaches the web only through the carrier's proxy, which the system gives as its default proxy. */
	public static boolean isWapNetwork() {
		return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost());
	}
}
