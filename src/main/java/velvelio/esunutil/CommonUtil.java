/*
 * Looks up one employee by employee number with an HTTP GET and maps the JSON reply onto a
 * CommonUser. The service URL joins the config bundle's ssoHost and commonUserService entries
 * once, when the class loads. A status other than 200 throws with the status and the number. The
 * connection is released in the finally block on every path, including failures.
 */
package velvelio.esunutil;

import java.net.URLEncoder;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONObject;

/**
 * 員工資料查詢的工具類別
 */
public class CommonUtil {
	private static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.config");
	/**
	 * Computed once in a static initializer, so a missing key throws MissingResourceException when
	 * the class is first used, not on each call.
	 */
	private static String commonUserHost = dmres.getString("ssoHost") + dmres.getString("commonUserService");

	/**
	 * 以員工編號查詢員工資料
	 * 
	 * @param emno 員工編號
	 * @return 員工資料
	 * @throws Exception 查無資料或回應異常
	 */
	public CommonUser getCommonUser(String emno) throws Exception {
		GetMethod get = null;
		try {
			// The number is URL-encoded as UTF-8 before it goes into the query string, so
			// characters such as & or spaces cannot split the parameter.
			get = new GetMethod(commonUserHost + "?emno=" + URLEncoder.encode(emno, "UTF-8"));
			int status = new HttpClient().executeMethod(get);
			// The body is read before the status is checked, while the response is still open.
			String rslt = get.getResponseBodyAsString();
			if (status != HttpStatus.SC_OK) {
				throw new Exception("查詢員工資料異常[" + status + "]：" + emno);
			}
			// Every field is read with getString or getInt, so a reply that lacks any of these
			// keys throws JSONException and no partly filled user is returned.
			JSONObject json = new JSONObject(rslt);
			CommonUser user = new CommonUser();
			user.setEMNO(json.getString("EMNO"));
			user.setUSRID(json.getString("USRID"));
			user.setADACC(json.getString("ADACC"));
			user.setEMCNM(json.getString("EMCNM"));
			user.setSECT(json.getString("SECT"));
			user.setSECT_INFO(json.getString("SECT_INFO"));
			user.setDEPT(json.getString("DEPT"));
			user.setDEPT_INFO(json.getString("DEPT_INFO"));
			user.setEXPNO(json.getString("EXPNO"));
			user.setTWSID(json.getString("TWSID"));
			user.setCELL(json.getString("CELL"));
			user.setEMAIL(json.getString("EMAIL"));
			user.setPSRK1(json.getString("PSRK1"));
			user.setPSNM(json.getString("PSNM"));
			user.setCDSTS(json.getString("CDSTS"));
			// DTREL is the only numeric field; getInt also accepts a numeric string such as "3".
			user.setDTREL(json.getInt("DTREL"));
			return user;
		} finally {
			// get stays null only when the GetMethod constructor itself throws, so there is no
			// connection to release.
			if (get != null) {
				get.releaseConnection();
			}
		}
	}
}
