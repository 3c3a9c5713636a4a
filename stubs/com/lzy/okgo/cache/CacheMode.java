// Stand-in for OkGo (not served by the registries here): the cache modes the app asks for.
package com.lzy.okgo.cache;

/**
 * Only NO_CACHE here; OkGo's CacheMode also has modes that read or keep a cache.
 */
public enum CacheMode {
	NO_CACHE // every request goes to the server; nothing is cached
}
