// Stand-in for the platform's per-thread user context: the platform is not served by any registry.
package com.calvodex.mdh;

public class MDHThreadLocal {
	private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();

	public static Long getUserId() {
		return USER_ID.get();
	}

	public static void setUserId(Long userId) {
		USER_ID.set(userId);
	}
}
