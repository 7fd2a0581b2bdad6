/*
 * Pushes an alert to a list of employee accounts by posting a JSON command to a URL read from a
 * resource bundle. The two shorter sendAlert overloads fill in a random UUID as the message id and
 * level 5, then delegate to the full one. The full overload builds the payload, logs it, posts it,
 * reads the whole reply, logs that too, and returns true only when the reply's "status" equals OK
 * in any case. Any exception is logged and gives false.
 */
package velvelio.esunutil.info;

import velvelio.esunutil.io.LogUtil;
import velvelio.esunutil.io.ssl.SSLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class APPUtil {
	private final static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.info.config");
	/**
	 * Read once at class load; a missing key makes class initialization fail.
	 */
	private final static String appAlertUrl = dmres.getString("appAlertUrl"); 
	private static LogUtil logUtil = new LogUtil(APPUtil.class.getName());
	
	
	public boolean sendAlert(ArrayList<String> empList, String author, String msgTitle, String msgContent, String groupId) {
		// A fresh random id per call, so no two alerts share a msgname.
		String msgId = UUID.randomUUID().toString();
		return sendAlert(empList, msgId, author, msgTitle, msgContent, groupId);
	}
	
	public boolean sendAlert(ArrayList<String> empList, String msgId, String author, String msgTitle, String msgContent, String groupId) {
		return sendAlert(empList, msgId, author, msgTitle, msgContent, 5, groupId);
	}
	
	/**
	 * @param empList 員工帳號清單
	 * @param msgId   訊息 unique id
	 * @param author  作者
	 * @param msgTitle 訊息標題
	 * @param msgContent 訊息文字
	 * @param msgLevel   訊息等級
	 * @param groupId    群組名稱
	 * @return {boolean} true 推送成功
	 */
	public boolean sendAlert(ArrayList<String> empList, String msgId, String author, String msgTitle, String msgContent, int msgLevel, String groupId) {
		JSONObject jsonObjSnd = new JSONObject();
		HttpURLConnection urlConn = null;
		OutputStreamWriter wr = null;
		InputStream inStrm = null;
		byte[] rslt = null;
		try{
			// Step 0. 組成送出的 json
			jsonObjSnd.put("cmd", "push_msg");
			JSONArray empArray = new JSONArray();
			// Account order is kept; an empty list sends an empty array.
			for(int i=0;i<empList.size();i++){
				empArray.put(empList.get(i));  //員工帳號
			}
			jsonObjSnd.put("account", empArray);
			JSONObject data = new JSONObject();
			data.put("msgname", msgId);		//訊息名稱
			data.put("author", author);			//作者
			data.put("title", msgTitle);			//訊息標題
			data.put("pmsg", msgContent);				//訊息主體
			data.put("lvl", msgLevel);			//訊息等級
			data.put("groupId", groupId);
			jsonObjSnd.put("data", data);
			
			// Step 1. 紀錄送出 log
			logUtil.Log("【Snd】" + jsonObjSnd.toString());
			// Flushed before connecting, so the sent payload is on disk even if the call then
			// waits out its timeouts.
			logUtil.getLogFileWriter().flush();
			
			// Step 2. 送出
			urlConn  = SSLUtil.getHttpURLConnection(appAlertUrl);
			urlConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			// Ten seconds each to connect and to read; a timeout throws and the method returns
			// false.
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(10000);
			wr = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
			wr.write(jsonObjSnd.toString());
			wr.flush();
			
			// Step 3.讀取回應 (讀到結束為止).
			inStrm = urlConn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int len;
			while ((len = inStrm.read(chunk)) != -1) {
				buf.write(chunk, 0, len);
			}
			rslt = buf.toByteArray();
			
			// Step 4. 紀錄回應
			logUtil.Log("【Rcv】" + new String(rslt));
			logUtil.getLogFileWriter().flush();
			
			// Step 5. 解析回應結果，確認是否成功
			JSONObject jsonObjRev = new JSONObject(new String(rslt));
			String status = jsonObjRev.getString("status");
			return status.toUpperCase().equals("OK");
			
		}catch(Exception ex){
			logUtil.Error(ex);
		}finally{
			// Each close has its own try, so a null stream from an early failure doesn't skip the
			// remaining cleanup.
			try{wr.close();} catch (Exception ex){}
			try{inStrm.close();} catch (Exception ex){}
			try{urlConn.disconnect();} catch (Exception ex){}
		}
		return false;
	}
	
}
