package com.fentenix.statistics.network;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** An HTTP proxy for uploads. */
public class ProxyConfig {
	/** The device's default (carrier) proxy, as the system gives it when a request is sent. */
	public static final ProxyConfig DEFAULT = new ProxyConfig();

	Proxy toProxy() {
		String host = android.net.Proxy.getDefaultHost();
		if (host == null)
			return Proxy.NO_PROXY;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
	}
}
