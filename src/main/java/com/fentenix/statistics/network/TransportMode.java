package com.fentenix.statistics.network;

/** The route an upload takes: not found yet, direct, or through the proxy. */
public enum TransportMode {
	NeverTry, Direct, ViaProxy
}
