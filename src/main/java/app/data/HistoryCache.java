/*
 * Two access-ordered history maps; each drops its least recently used entry once it holds more
 * than 100 or 1000 entries.
 */
package app.data;

import app.util.LruCache;

// HistoryCache.java 直播和点播的观看记录
public class HistoryCache {
	public static LruCache<String, String> liveHistory = new LruCache<>(100);
	public static LruCache<String, String> vodHistory = new LruCache<>(1000);
}
