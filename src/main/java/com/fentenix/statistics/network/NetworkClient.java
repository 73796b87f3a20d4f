/*
 * Builds upload requests as plain field holders and sends each one over a new HttpURLConnection,
 * reporting only whether the status was 2xx.
 */
package com.fentenix.statistics.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends upload requests over HttpURLConnection. */
public class NetworkClient {
	private static final NetworkClient INSTANCE = new NetworkClient();

	public static NetworkClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Plain data that buildRequest fills and send reads. The timeouts are in milliseconds, as
	 * HttpURLConnection takes them.
	 */
	public static class Request {
		String url, method, host;
		byte[] body;
		boolean doOutput;
		ProxyConfig proxy;
		int connectTimeout, readTimeout;
	}

	/** proxy null sends directly; host, when given, goes in the Host header. */
	public Request buildRequest(String url, String method, byte[] body, boolean doOutput,
			ProxyConfig proxy, int connectTimeout, int readTimeout, String host) {
		Request request = new Request();
		request.url = url;
		request.method = method;
		request.body = body;
		request.doOutput = doOutput;
		request.proxy = proxy;
		request.connectTimeout = connectTimeout;
		request.readTimeout = readTimeout;
		request.host = host;
		return request;
	}

	/** True when the server answered with a 2xx status. */
	public boolean send(Request request) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(request.url);
			// ProxyConfig.toProxy asks the system at send time, so a device with no default proxy
			// host still goes direct through NO_PROXY.
			connection = (HttpURLConnection) (request.proxy == null ? url.openConnection()
					: url.openConnection(request.proxy.toProxy()));
			connection.setRequestMethod(request.method);
			connection.setConnectTimeout(request.connectTimeout);
			connection.setReadTimeout(request.readTimeout);
			if (request.host != null)
				connection.setRequestProperty("Host", request.host);
			// The body is written only when doOutput is set and a body exists, otherwise the
			// request goes out with no body.
			if (request.doOutput && request.body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(request.body);
				out.close();
			}
			// getResponseCode sends the request if nothing was written yet. A 204 gives true, and
			// a 302 or 404 gives false.
			int code = connection.getResponseCode();
			return code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;
		} catch (Exception e) {
			return false;
		} finally {
			// disconnect sits in finally so the connection is freed on success and failure alike.
			if (connection != null)
				connection.disconnect();
		}
	}
}
