/*
 * Returns banner data as JSON. It tries the cache server first, under the system name and banner
 * service path, and otherwise posts an empty JSON body to the card service host joined with that
 * path. The result is accepted only when its RC is "00", and a freshly fetched result is then
 * cached.
 */
package velvelio.esunutil.bankapi;

import velvelio.esunutil.cacheServer.CacheServerUtil;
import velvelio.esunutil.io.LogUtilWrapper;
import velvelio.esunutil.io.ssl.RestfulUtil;

import java.util.ResourceBundle;

import org.json.JSONObject;

public class BankApiUtil {
	private static LogUtilWrapper logUtil = new LogUtilWrapper("BankApiUtil");
	private final static String systemName = "BankApiUtil";
	
	private final static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.config");
	private static final String cardServiceHost = dmres.getString("cardServiceHost");

	private final static ResourceBundle dmresBankApi = ResourceBundle.getBundle("velvelio.esunutil.bankapi.config");
	private static final String getBannerService = dmresBankApi.getString("getBannerService");
	
	public JSONObject getBanner()throws Exception{
		CacheServerUtil cacheUtil = new CacheServerUtil();
		JSONObject rsltJson = null;
		boolean isCached = false;
		
		String rslt = cacheUtil.getKeepData(systemName, getBannerService, false);
		
		try{
			// A null reply or one starting with "ER" counts as a miss, and a reply that fails to
			// parse also leaves isCached false and forces a reload.
			if(rslt != null && !rslt.startsWith("ER")){
				rsltJson = new JSONObject(rslt);
				isCached = true;
			}
		}catch(Exception e){
			logUtil.Log("【BankApiUtil.getBanner】cacheServer無資料或資料異常，rslt="+rslt+"，將reload");
		}

		if (!isCached) {
			logUtil.Log("【BankApiUtil.getBanner】呼叫CardService開始");
			rslt = new RestfulUtil().postData(cardServiceHost + getBannerService, "{}", "application/json");
			logUtil.Log("【BankApiUtil.getBanner】呼叫CardService結束，rslt="+rslt);
			
			try{
				rsltJson = new JSONObject(rslt);
			}catch(Exception e){
				logUtil.Error("【BankApiUtil.getBanner】呼叫CardService取得Banner資料異常");
				throw new Exception("【BankApiUtil.getBanner】呼叫CardService取得Banner資料異常");
			}
		}

		// This check covers cached and fresh data alike, so a cached entry whose RC is not "00"
		// throws instead of reloading.
		if (rsltJson == null || !"00".equals(rsltJson.optString("RC"))) {
			logUtil.Error("【BankApiUtil.getBanner】呼叫CardService取得Banner資料異常");
			throw new Exception("【BankApiUtil.getBanner】呼叫CardService取得Banner資料異常");
		}
		
		if(!isCached){
			try{
				// Expiry is 24*60*60*1000 = 86,400,000 ms, one day. A failed write is only logged
				// and the result is still returned.
				cacheUtil.setKeepData(systemName, getBannerService, rslt,24 * 60 * 60L * 1000);				
			}catch(Exception e){
				logUtil.Error("【BankApiUtil.getBanner】setKeepData資料異常");
			}
		}
		
		return rsltJson;
	}

}
