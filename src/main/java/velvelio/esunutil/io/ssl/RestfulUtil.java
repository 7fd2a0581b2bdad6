package velvelio.esunutil.io.ssl;

import velvelio.esunutil.io.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 以 POST 呼叫 Restful 服務的工具類別（HTTPS 經由 SSLUtil）
 */
public class RestfulUtil {

	/**
	 * @param url         服務 URL
	 * @param data        送出的資料（UTF-8）
	 * @param contentType Content-Type
	 * @return 回應內容（UTF-8）
	 * @throws Exception 連線或回應失敗
	 */
	public String postData(String url, String data, String contentType) throws Exception {
		HttpURLConnection urlConn = SSLUtil.getHttpURLConnection(url);
		try {
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type", contentType);
			// setDoOutput has to come before getOutputStream, which starts the request.
			urlConn.setDoOutput(true);
			OutputStream out = urlConn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			// The body is closed before the reply is read.
			out.close();

			// A status of 400 or above makes getInputStream throw an IOException, so error bodies
			// are never returned.
			InputStream in = urlConn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			IOUtil.copy(in, buf);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Disconnects on failure as well.
			urlConn.disconnect();
		}
	}
}
