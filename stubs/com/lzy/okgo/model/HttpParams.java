// Stand-in for OkGo (not served by the registries here): the parameters of a request.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
	/**
	 * One value per key, where OkGo's urlParamsMap holds a list per key.
	 */
	public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

	public void put(String key, String value) {
		urlParamsMap.put(key, value);
	}
}
