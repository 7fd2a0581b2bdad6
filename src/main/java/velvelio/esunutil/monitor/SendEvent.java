/*
 * Posts an event as UTF-8 form fields to the URL made from the ssoHost and eventService config
 * entries. The fields are eventID, systemName, then each entry of params. Success is judged only
 * from the reply text.
 */
package velvelio.esunutil.monitor;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 傳送事件至警訊監控系統
 */
public class SendEvent {
	private static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.config");
	private static String eventHost = dmres.getString("ssoHost") + dmres.getString("eventService");

	/**
	 * @param eventID    警訊代碼
	 * @param systemName 系統名稱
	 * @param params     其他欄位（如 subject、content）
	 * @return 監控系統回覆 OK 時為 true
	 * @throws Exception 連線失敗
	 */
	public boolean sendEvent(String eventID, String systemName, TreeMap<String, String> params) throws Exception {
		PostMethod post = null;
		try {
			post = new PostMethod(eventHost);
			// The content charset is set before any parameter is added, so Chinese values such as
			// subject and content are encoded as UTF-8.
			post.getParams().setContentCharset("UTF-8");
			post.addParameter("eventID", eventID);
			post.addParameter("systemName", systemName);
			// params must not be null. A TreeMap yields its entries in key order, so the fields
			// always go out in the same sequence.
			for (Map.Entry<String, String> param : params.entrySet()) {
				post.addParameter(param.getKey(), param.getValue());
			}
			new HttpClient().executeMethod(post);
			// Leading and trailing whitespace is trimmed first, so "  OK\n" counts as success, and
			// so does any reply that begins with OK.
			return post.getResponseBodyAsString().trim().startsWith("OK");
		} finally {
			if (post != null) {
				post.releaseConnection();
			}
		}
	}
}
