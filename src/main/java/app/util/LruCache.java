/*
 * Access-ordered map, so reads also count as use; after each insertion the least recently used
 * entry is dropped once size exceeds maxSize.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

// LruCache.java 限定大小的最近使用缓存, 可序列化
public class LruCache<K, V> extends LinkedHashMap<K, V> {
	private final int maxSize;

	public LruCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}
}
