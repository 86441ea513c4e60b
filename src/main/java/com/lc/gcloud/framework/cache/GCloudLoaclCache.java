/*
 * Process-wide key/value store: every instance reads and writes one static HashMap, and
 * getInstance lazily creates a single shared instance.
 */
package com.lc.gcloud.framework.cache;

import java.util.HashMap;
import java.util.Map;

public class GCloudLoaclCache {

	/**
	 * Because the map is static, its entries last as long as the class and are shared even by
	 * instances built with new.
	 */
	private static HashMap<String,Object> localMap = new HashMap<String,Object>();
	
	public Object get(String key) {
		return localMap.get(key);
	}

	public void set(String key, Object value) {
		localMap.put(key, value);
	}

	public void setAll(Map<String, String> map) {
		localMap.putAll(map);		
	}

	public Object delete(String key) {
		return localMap.remove(key);
	}

	public void flushAll() {
		localMap.clear();
	}
	
	private static GCloudLoaclCache gCloudLoaclCache = null;

	public static synchronized GCloudLoaclCache getInstance() {
		if (gCloudLoaclCache == null) {
			gCloudLoaclCache = new GCloudLoaclCache();
		}
		return gCloudLoaclCache;
	}
}
