/*
 * Holds a cached string and its absolute expiry in epoch milliseconds, set only by the
 * constructor. CacheServerUtil.setKeepData computes that expiry as now plus the keep time.
 */
package velvelio.esunutil.cacheServer;

/**
 * 快取資料與其存活期限（epoch 毫秒）
 */
public class CacheDataEntity {
	private String data;
	private long aliveTime;

	public CacheDataEntity(String data, long aliveTime) {
		this.data = data;
		this.aliveTime = aliveTime;
	}

	public long getaliveTime() {
		return aliveTime;
	}

	public String getData() {
		return data;
	}
}
