package com.calvodex.sdpod.v3api;

/**
 * Holds the request that the current thread is serving.
 */
public class APIContext {
	private static final ThreadLocal<APIRequest> REQUEST = new ThreadLocal<>();

	public static APIRequest getAPIRequest() {
		return REQUEST.get();
	}

	public static void setAPIRequest(APIRequest request) {
		REQUEST.set(request);
	}
}
