/*
 * Checks that getBanner reads and writes CacheServerUtil under the system name BankApiUtil, keyed
 * by the configured getBannerService. A live cached reply whose RC is not 00 throws. An expired
 * reply leads to exactly one card service call, and the next getBanner reuses the reply that call
 * cached.
 */
package velvelio.esunutil.bankapi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ResourceBundle;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import velvelio.esunutil.RunningStandIns;
import velvelio.esunutil.cacheServer.CacheServerUtil;

class BankApiUtilTest {

	/**
	 * Counts the call-start lines in BankApiUtil.log; comparing the count before and after
	 * isolates the calls made here.
	 */
	private long serviceCalls() throws Exception {
		return Files.readAllLines(RunningStandIns.log("BankApiUtil").toPath()).stream()
				.filter(line -> line.contains("呼叫CardService開始")).count();
	}

	@Test
	void getBannerCallsCardServiceOnceADay() throws Exception {
		RunningStandIns.start();
		String service = ResourceBundle.getBundle("velvelio.esunutil.bankapi.config").getString("getBannerService");
		// Every CacheServerUtil shares one static CacheData, so entries set through this instance
		// are the ones BankApiUtil reads.
		CacheServerUtil cache = new CacheServerUtil();
		// a kept reply whose RC is not 00 is refused
		cache.setKeepData("BankApiUtil", service, "{\"RC\":\"99\"}", 60000);
		assertThrows(Exception.class, () -> new BankApiUtil().getBanner());

		// an expired reply is not used: the card service is called, then its reply is kept
		cache.setKeepData("BankApiUtil", service, "{\"RC\":\"00\"}", -1);
		long calls = serviceCalls();
		JSONObject banner = new BankApiUtil().getBanner();
		assertEquals("00", banner.getString("RC"));
		assertEquals("B001", banner.getJSONArray("banners").getJSONObject(0).getString("id"));
		assertEquals(banner.toString(), new BankApiUtil().getBanner().toString());
		// Two getBanner calls and only one more start line prove that the second call was served
		// from the cache.
		assertEquals(calls + 1, serviceCalls());
	}
}
