// Stand-in for OkGo (not served by the registries here): its response cache, kept in memory.
package com.lzy.okgo.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
	/**
	 * Kept in a map in memory, where OkGo keeps its cache in an SQLite database.
	 */
	public final Map<String, Object> cache = new ConcurrentHashMap<>();

	public static CacheManager getInstance() {
		return CacheManagerHolder.instance;
	}

	public void clear() {
		cache.clear();
	}

	private static class CacheManagerHolder {
		static final CacheManager instance = new CacheManager();
	}
}
