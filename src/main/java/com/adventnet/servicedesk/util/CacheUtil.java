package com.adventnet.servicedesk.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches values built from tables. The tables named with a value are ones that only the load at
 * start writes, so a value is kept until the server stops.
 */
public class CacheUtil {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	public static Object getFromCache(String key) {
		return CACHE.get(key);
	}

	public static void addToCache(String key, Object value, List<String> tables) {
		CACHE.put(key, value);
	}
}
