/*
 * Holds entities in an in-memory map keyed by string and judges each alive by its stored expiry
 * time.
 */
package velvelio.esunutil.cacheServer;

import java.util.HashMap;

public class CacheData {
	private HashMap<String, CacheDataEntity> Cache = new HashMap<String, CacheDataEntity>();

	protected boolean isCacheDataAlive(String key) {
		boolean rslt = false;
		if (Cache.containsKey(key)) {
			// An entry is alive only while now is strictly before its alive time, and a missing
			// key is never alive.
			if (System.currentTimeMillis() < Cache.get(key).getaliveTime()) {
				rslt = true;
			}
		}
		return rslt;
	}

	protected void putCacheData(String key, CacheDataEntity data) {
		// A null key or entity is silently dropped.
		if (key != null && data != null) Cache.put(key, data);
	}

	protected CacheDataEntity getCacheData(String key) {
		return Cache.get(key);
	}
}
