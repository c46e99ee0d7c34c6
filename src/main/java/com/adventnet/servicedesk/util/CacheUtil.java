package com.adventnet.servicedesk.util;

import java.util.List;

public class CacheUtil {

	public static Object getFromCache(String key) {
		throw new UnsupportedOperationException();
	}

	public static void addToCache(String key, Object value, List<String> tables) {
		throw new UnsupportedOperationException();
	}
}
