package velvelio.esunutil.fexs;

import velvelio.esunutil.io.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

public class UpToFileEXS {
	
	private static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.config");
	/**
	 * Both endpoints are resolved once at class load, so a missing key fails class initialization.
	 */
	private static String fexsUploadHost = dmres.getString("ssoHost") + dmres.getString("fexsUpload");
	private static String fexsUploadStatusHost = dmres.getString("ssoHost") + dmres.getString("fexsUploadStatus");
	private static String FEXS_UploadSuccessCode = "7";

	/**
	 * 傳送資料到 fileEXS
	 * 
	 * @param fname  檔案名稱     FEXS格式為 ： userID@@檔名@@替換檔名@@行數
	 * @param itemCode  上傳代碼
	 * @param ad        執行上傳動作 AD帳號
	 * @param system    子系統代碼
	 * @param station   工作站
	 * @param isFileInGateway 檔案是否已位於 Gateway
	 * @return {String} FEXS 回應 "OK" 之後的內容
	 * @throws Exception
	 */
	public static String upToFileEXS(String fname, String itemCode, String ad, String system, String station, boolean isFileInGateway) throws Exception {
		// Step 1.剖析 url.
		URL u = new URL(
				fexsUploadHost + "?userAD=" + URLEncoder.encode(ad, "UTF-8") + "&fileName=" + URLEncoder.encode(fname, "UTF-8") + "&itemCode="
						+ URLEncoder.encode(itemCode, "UTF-8") + "&station=" + URLEncoder.encode(station, "UTF-8") + "&systemName=" + URLEncoder.encode(system, "UTF-8") + "&isFileInGateway=" + (isFileInGateway ? "Y":"N")
				);

		// Step 2，開啟 http 連線.
		HttpURLConnection http = (HttpURLConnection) u.openConnection();
		http.setRequestMethod("POST");

		// Step 3，讀取回應.
		String response;
		// The whole reply is read, however many reads it takes, and an empty one gives "". The
		// stream is closed and the connection ended on every path.
		try (InputStream in = http.getInputStream()) {
			response = new String(in.readAllBytes());
		} finally {
			http.disconnect();
		}

		// Step 4，回傳.
		if (response.trim().equals("ERROR")) {
			// Only an exact "ERROR" lands here; any other reply not starting with OK falls through
			// to the generic exception.
			throw new Exception("FileEXS插入上傳紀錄失敗");
		} else if (response.trim().toUpperCase().startsWith("OK")) {
			// Trimmed text after the two-letter prefix, so "OK123" yields "123"; the prefix match
			// ignores case.
			return response.trim().substring(2, response.trim().length());
		}
		throw new Exception("FEXS回覆資料異常 " + response);
	}
	
	/**
	 * 查詢 FileEXS 上傳狀態
	 * @param fileName  上傳的檔案名稱
	 * @param userAD    AD 帳號
	 * @return {String} 回應狀態，成功為 7
	 * @throws Exception
	 */
	public static String getUpdateStatus(String fileName, String userAD) throws Exception {
		// Step 1.剖析 url.
		URL u = new URL(fexsUploadStatusHost + "?itemCodeFileName=" + URLEncoder.encode(fileName, "UTF-8") + "&userAD=" + URLEncoder.encode(userAD, "UTF-8"));
				
		// Step 2，開啟 http 連線.
		HttpURLConnection http = (HttpURLConnection) u.openConnection();
		http.setRequestMethod("POST");

		// Step 3，讀取回應.
		String response;
		// Read whole, closed and ended like the upload call.
		try (InputStream in = http.getInputStream()) {
			response = new String(in.readAllBytes());
		} finally {
			http.disconnect();
		}

		// Step 4，回傳.
		return response.trim();
	}
	
	/**
	 * 判斷 FileEXS 上傳狀態是否成功
	 * @param fexsReturnCode
	 * @return {boolean} true 成功
	 */
	public static boolean isUploadSuccess(String fexsReturnCode) {
		// Exact, case-sensitive match against "7"; a null code throws NullPointerException.
		return fexsReturnCode.equals(FEXS_UploadSuccessCode);
	}

	/**
	 * 依據資料依自訂格式回傳 FEXS 檔名: userID@@檔名@@替換檔名@@行數
	 * 
	 * @param userID       AD帳號
	 * @param orgFileName  檔案名稱 (原始檔案名稱)
	 * @param altFileName  自訂替換檔名
	 * @param count        行數
	 * @return {String} 自訂檔案名稱
	 */
	public static String getFEXSFileName(String userID, String orgFileName, String altFileName, int count) {
		// Parts are joined unescaped, so a name containing "@@" yields extra fields; e.g.
		// ("u1","a.txt","b.txt",3) gives "u1@@a.txt@@b.txt@@3".
		return userID + "@@" + orgFileName + "@@" + altFileName + "@@" + count;
	}
	
	/**
	 * 依據資料依自訂格式回傳 FEXS 檔名: userID@@檔名@@替換檔名@@行數
	 * @param userID AD帳號
	 * @param file
	 * @param altFileName 自訂替換檔名
	 * @return {String} 自訂檔案名稱
	 * @throws IOException
	 */
	public static String getFEXSFileName(String userID, File file, String altFileName) throws IOException {
        // Reads the whole file to count lines before building the name.
        return getFEXSFileName(userID, file.getName(), altFileName, IOUtil.getFileLineNumber(file));
	}
	

	/**
	 * 轉寄至 FEXS。透過更名放至目標目錄
	 * @param userID AD 帳號
	 * @param file  轉寄檔案
	 * @param altFileName 轉寄替換檔名
	 * @param targetFolder 轉寄至目錄
	 * @return {boolean} 是否轉寄成功
	 * @throws IOException
	 */
	public static boolean sendFEXS(String userID, File file, String altFileName, String targetFolder) throws IOException {
		File targetFile = new File(targetFolder + File.separator + getFEXSFileName(userID, file, altFileName));
		// renameTo returns false rather than throwing when the move fails, for example across file
		// systems.
		return file.renameTo(targetFile);
	}
	
}
