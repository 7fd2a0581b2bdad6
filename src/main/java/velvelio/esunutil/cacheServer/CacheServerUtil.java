package velvelio.esunutil.cacheServer;

/**
 * 以系統名稱與 key 保存資料的快取，同一 JVM 共用一份 CacheData
 */
public class CacheServerUtil {
	private static final CacheData cacheData = new CacheData();

	/**
	 * @param systemName    系統名稱
	 * @param key           資料 key
	 * @param isIgnoreAlive 是否忽略存活期限
	 * @return 保存的資料，無資料或已逾期時為 null
	 */
	public String getKeepData(String systemName, String key, boolean isIgnoreAlive) {
		// Entries are keyed as systemName|key; for example A and B are stored under A|B.
		String cacheKey = systemName + "|" + key;
		synchronized (cacheData) {
			CacheDataEntity entity = cacheData.getCacheData(cacheKey);
			// With isIgnoreAlive the data is returned even after its expiry. Otherwise CacheData
			// decides whether it is alive.
			if (entity != null && (isIgnoreAlive || cacheData.isCacheDataAlive(cacheKey))) {
				return entity.getData();
			}
		}
		return null;
	}

	/**
	 * @param keepTime 保存時間（毫秒）
	 */
	public void setKeepData(String systemName, String key, String data, long keepTime) {
		synchronized (cacheData) {
			// Expiry is now plus keepTime, so a negative keepTime stores an entry that has already
			// expired.
			cacheData.putCacheData(systemName + "|" + key, new CacheDataEntity(data, System.currentTimeMillis() + keepTime));
		}
	}
}
