/*
 * Checks that GCloudLoaclCache keeps its entries per JVM, not per object: values set through
 * getInstance are read and deleted through a separately constructed cache, and flushAll empties
 * what both of them see.
 */
package com.lc.gcloud.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GCloudLoaclCacheTest {

	@Test
	public void keepsValuesForTheWholeApplication() {
		GCloudLoaclCache cache = GCloudLoaclCache.getInstance();
		cache.set("user", "alice");
		Map<String, String> map = new HashMap<String, String>();
		map.put("role", "admin");
		cache.setAll(map);

		GCloudLoaclCache other = new GCloudLoaclCache();
		assertEquals("alice", other.get("user"));
		assertEquals("admin", other.get("role"));
		// delete hands back the value it removed, and the removal shows at once through the first
		// instance.
		assertEquals("alice", other.delete("user"));
		assertNull(cache.get("user"));
		cache.flushAll();
		assertNull(other.get("role"));
	}
}
