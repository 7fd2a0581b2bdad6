package velvelio.esunutil.info;

import velvelio.esunutil.CommonUtil;
import velvelio.esunutil.DateUtil;
import velvelio.esunutil.StringUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.codec.binary.Hex;

/**
 * 與HostInfo系統的連線溝通與錯誤處理工具類別<br/>
 * 
 * <pre>
 * 提供以下功能：
 * 1.寄發mail（可指定一個人或一群人）
 * 2.發送簡訊（可指定一個人或一群人）
 * 3.發送推播（可指定一個人或一群人）
 * 供上述功能之錯誤處理與通知機制
 * 
 * </pre>
 */
public abstract class HostInfo {

	public static final String SEND_EMAIL = "E";
	public static final String SEND_MOBILE = "M";
	public static final String SEND_PUSH_NOTIFICATION = "P";
	public static final String SEND_MAILLIST = "L";

	public static final String TYPE_Group = "G";
	public static final String TYPE_Staff = "S";

	public static final String Code_Exception_MessageUtil = "999";
	public static final String Code_Exception_HostInfo = "998";
	public static final String Code_Exception_MailSender = "997";
	public static final String Code_Exception_ActiveMQ = "996";

	public static final String inner_Group = "PC_Team";

	/**
	 * The bundle is read while the class loads; a missing key makes ResourceBundle throw, and the
	 * class then fails to initialize.
	 */
	protected static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.info.config");

	/**
	 * The message service URL is the ssoHost value from the shared config followed by the
	 * messageService value from this package's config.
	 */
	public static final String messageHost = ResourceBundle.getBundle("velvelio.esunutil.config")
			.getString("ssoHost") + dmres.getString("messageService");
	/**
	 * Addresses are split on commas only and not trimmed, so any space next to a comma stays part
	 * of the address.
	 */
	public static final String[] alertMailList = dmres.getString("AlertMailList").split("[,]");
	public static final String InfoServiceHost = dmres.getString("InfoServiceHost");
	/**
	 * A value in the config that is not a number fails Integer.parseInt during class loading.
	 */
	public static final int InfoServicePort = Integer.parseInt(dmres.getString("InfoServicePort"));
	/**
	 * Each frame begins with this many bytes holding the body length, written as 2 * 4 = 8 hex
	 * digits.
	 */
	public static final int InfoServiceLen = 4;

	/**
	 * 以Socket連線將05電文送至InfoService，由其寄出E-MAIL，各欄位以「$|」分隔，多值欄位以「#|」分隔
	 * 
	 * @param projectNo     (必填)專案編號
	 * @param key1          (選填)
	 * @param key2          (選填)
	 * @param subjectParms  (選填)多個參數時放入陣列，當作E-MAIL主旨內符合參數欄位，進行填值<br>
	 *                      例如要填入 台北#|台中 字串，放入陣列中String[]{"台北","台中"}
	 * @param contentParms  (選填)多個參數時放入陣列，當作E-MAIL內容符合參數欄位，進行填值
	 * @param sender        (選填)寄件者E-MAIL<br>
	 *                      ex.display name &lt;sender@mail.example&gt;
	 * @param emails_to     (選填)收件者E-MAIL，可傳入陣列<br>
	 *                      ex.收件者1,收件者2,收件者3
	 * @param emails_cc     (選填)副本E-MAIL，可傳入陣列<br>
	 *                      ex.副本1,副本2,副本3
	 * @param emails_bcc    (選填)密件副本E-MAIL，可傳入陣列<br>
	 *                      ex.密件1,密件2,密件3
	 * @param emails_replyto（選填）E-MAIL回復者 ex.自訂信箱<br>
	 * @param attachmentType(選填)附件類型，未填時為X<br>
	 * @param attachment    (選填)附件來源檔路徑<br>
	 *                      ex.String[]{"C:\\路徑1","C:\\路徑2"}
	 * @throws Exception
	 */
	public void sendHostMessage05(String projectNo, String key1, String key2, String[] subjectParms,
			String[] contentParms, String sender, String[] emails_to, String[] emails_cc, String[] emails_bcc,
			String emails_replyto, String attachmentType, String[] attachment) throws Exception {
		// The flag is set so the mail may be forwarded, and the send time is set to now.
		sendHostMessage05(projectNo, key1, key2, subjectParms, contentParms, sender, emails_to, emails_cc, emails_bcc,
				emails_replyto, attachmentType, attachment, true, DateUtil.getNowDateTime());
	}

	/**
	 * 以Socket連線將05電文送至InfoService，由其寄出E-MAIL
	 * 
	 * @param isTransferAllowed (必填)是否可轉寄信件 true=Y(一般郵件)<br>
	 *                          false=N(不可轉發)
	 * @param datetime          (必填)指定寄發時間
	 * @throws Exception
	 */
	public void sendHostMessage05(String projectNo, String key1, String key2, String[] subjectParms,
			String[] contentParms, String sender, String[] emails_to, String[] emails_cc, String[] emails_bcc,
			String emails_replyto, String attachmentType, String[] attachment, boolean isTransferAllowed,
			String datetime) throws Exception {
		// Each list is joined with "#|". A null or empty array becomes "", so that field is sent
		// empty.
		final String subjectStr = getArrayString(subjectParms);
		final String contentStr = getArrayString(contentParms);
		final String emailsTO = getArrayString(emails_to);
		final String emailsCC = getArrayString(emails_cc);
		final String emailsBCC = getArrayString(emails_bcc);
		final String attachmentStr = getArrayString(attachment);

		// The layout is "05" + projectNo, then 13 fields separated by "$|" in fixed order: key1,
		// key2, subject, content, sender, to, cc, bcc, reply-to, attachment type, attachments,
		// Y/N, datetime. Values are not escaped, so none may contain "$|" or "#|". projectNo must
		// not be null.
		StringBuilder bdr = new StringBuilder();
		// 05電文
		bdr.append("05").append(projectNo.trim())

				// 固定格式$|串接
				.append("$|").append((key1 != null && !key1.trim().equals("")) ? key1.trim() : "").append("$|")
				.append((key2 != null && !key2.trim().equals("")) ? key2.trim() : "").append("$|").append(subjectStr)
				.append("$|").append(contentStr).append("$|")

				// 需附加#|格式是因為有時候要傳遞多個發件者或副件者或附件
				.append((sender != null && !sender.trim().equals("")) ? sender.trim() : "").append("$|")
				.append(emailsTO).append("$|").append(emailsCC).append("$|").append(emailsBCC).append("$|")
				.append((emails_replyto != null && !emails_replyto.trim().equals("")) ? emails_replyto : "").append("$|")
				.append((attachmentType != null && !attachmentType.trim().equals("")) ? attachmentType : "X")
				.append("$|").append(attachmentStr).append("$|").append(isTransferAllowed ? "Y" : "N").append("$|")
				.append(datetime);
		// 依規則bytes長度轉換成16進位制表現
		final byte[] oBuffer = new byte[InfoServiceLen + bdr.toString().getBytes().length];
		// getBytes() uses the platform default charset, so a Chinese character counts as several
		// bytes. For a 300-byte body Integer.toString gives "12c". decodeHex needs an even number
		// of digits, and the copy below reads 4 bytes, so the string must come out 8 digits long
		// (0000012c -> 00 00 01 2C).
		final byte[] lenByte = Hex.decodeHex(StringUtil
				.apdSpltL(2 * InfoServiceLen, Integer.toString(bdr.toString().getBytes().length, 16), "0")
				.toCharArray());
		// 16進位制表現長度塞入oBuffer中
		System.arraycopy(lenByte, 0, oBuffer, 0, InfoServiceLen);
		// 要傳遞的字串塞入oBuffer中
		System.arraycopy(bdr.toString().getBytes(), 0, oBuffer, InfoServiceLen, bdr.toString().getBytes().length);

		Socket sk = null;
		try {
			// 連線至InfoService
			sk = new Socket(InfoServiceHost, InfoServicePort);
			// If no reply comes within 3 seconds, read throws SocketTimeoutException.
			sk.setSoTimeout(3000);
			// Linger on with timeout 0 makes close() reset the connection at once and drop any
			// data not yet sent.
			sk.setSoLinger(true, 0);

			// 傳送資訊
			sk.getOutputStream().write(oBuffer);
			sk.getOutputStream().flush();

			// 取得回傳代碼
			final byte[] rslt = new byte[32];
			// Only what this single read returns is checked. At end of stream read returns -1, and
			// copyOfRange then throws.
			final int idx = sk.getInputStream().read(rslt);

			// 若非OK則視為失敗
			if (new String(Arrays.copyOfRange(rslt, 0, idx)).indexOf("OK") == -1) {
				// The whole 32-byte buffer is hex-encoded, so unused zero bytes after the reply
				// also appear in the message.
				throw new Exception("取得發結果異常[" + Hex.encodeHexString(rslt) + "]");
			}
		} catch (Exception ex) {
			// The exception is rethrown unchanged, so callers see the original cause.
			throw ex;
		} finally {
			// 確實關閉所占用的Socket
			try {
				// sk is still null if the Socket constructor threw. The empty catch swallows that
				// NullPointerException and any close error, so the original exception is the one
				// that propagates.
				sk.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Joins the values with "#|", e.g. {"台北","台中"} -> "台北#|台中". A null element becomes "null". A
	 * null or empty array returns "".
	 */
	private String getArrayString(String[] org) {
		String rslt = "";
		if (org != null && org.length > 0) {
			for (int i = 0; i < org.length; i++) {
				rslt += org[i] + "#|";
			}
			// Removes the "#|" added after the last element.
			rslt = rslt.substring(0, rslt.length() - 2);
			return rslt;
		}
		return rslt;
	}

	/**
	 * 送出E-MAIL訊息（個人）<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param userid  (必填)目標使用者員工編號<br>
	 * @param subject (必填)E-MAIL主旨
	 * @param content (選填)E-MAIL內容
	 * @return String[]<br>
	 *         return[0]=收件者ID<br>
	 *         return[1]=S or F or SWA or SWM <br>
	 *         (SWA-發送郵件成功(使用者郵件不完全)<br>
	 *         (SWM-發送多次郵件否則使用者郵件不完全)<br>
	 * @throws Exception
	 */
	public String[] sendMailToUser(String userid, String subject, String content) throws Exception {
		// Defaults to a normal mail that may be forwarded.
		return sendMailToUser(userid, subject, content, true);
	}

	/**
	 * 送出E-MAIL訊息（個人）<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param userid            (必填)目標使用者員工編號<br>
	 * @param subject           (必填)E-MAIL主旨
	 * @param content           (選填)E-MAIL內容
	 * @param isTransferAllowed (必填)是否可轉寄信件 true=一般郵件<br>
	 *                          false=密件郵件(不可轉發)
	 * @return String[]<br>
	 *         return[0]=收件者ID<br>
	 *         return[1]=S or F or SWA or SWM <br>
	 *         (SWA-發送郵件成功(使用者郵件不完全)<br>
	 *         (SWM-發送多次郵件否則使用者郵件不完全)<br>
	 * @throws Exception
	 */
	public String[] sendMailToUser(String userid, String subject, String content, boolean isTransferAllowed)
			throws Exception {
		// The result map must hold exactly one entry, otherwise null is returned.
		return transHashMapData(
				sendMessage(SEND_EMAIL, false, userid, subject, content, null, null, null, isTransferAllowed, null, null));
	}

	/**
	 * 送出E-MAIL訊息（個人）<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param userid       (必填)目標使用者員工編號<br>
	 * @param subject      (必填)E-MAIL主旨
	 * @param content      (選填)E-MAIL內容
	 * @param attachFile   (選填)E-Mail附件路徑
	 * @return String 寄送結果<br>
	 * @throws Exception
	 */
	public String sendMailToUser(String userid, String subject, String content, String[] attachFile) throws Exception {
		return sendMailToUser(userid, subject, content, attachFile, true);
	}

	/**
	 * 送出E-MAIL訊息（個人）<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param userid            (必填)目標使用者員工編號<br>
	 * @param subject           (必填)E-MAIL主旨
	 * @param content           (選填)E-MAIL內容
	 * @param attachFile        (選填)E-Mail附件路徑
	 * @param isTransferAllowed (必填)是否可轉寄信件 true=一般郵件<br>
	 *                          false=密件郵件(不可轉發)
	 * @return String 寄送結果<br>
	 * @throws Exception
	 */
	public String sendMailToUser(String userid, String subject, String content, String[] attachFile,
			boolean isTransferAllowed) throws Exception {
		return sendMail(false, userid, subject, content, attachFile, isTransferAllowed);
	}

	/**
	 * 取得使用者的EMAIL清單<br>
	 * 
	 * @param userid 使用者員工編號<br>
	 * @return String[] 使用者Email<br>
	 * @throws Exception
	 */
	public String[] getUserMailList(String userid) throws Exception {
		return getMailList(false, userid);
	}

	/**
	 * 偵測傳送E-MAIL給使用者的回傳結果
	 * 
	 * @param userid  使用者員編
	 * @param subject (必填)E-MAIL主旨
	 * @param content (選填)E-MAIL內容
	 * @return <pre>
	 * 		true  表示順利傳送<br>
	 * 		false 表示傳送失敗<br>
	 * </pre>
	 * @throws Exception
	 */
	public boolean isSendMailToUser(String userid, String subject, String content) throws Exception {
		// If sendMailToUser returns null (result map not of size 1), indexing [1] throws
		// NullPointerException.
		final String lastServerResponse = sendMailToUser(userid, subject, content)[1];
		return MailUtil.isSuccessToSend(lastServerResponse);
	}

	/**
	 * 偵測傳送E-MAIL給使用者的回傳結果
	 * 
	 * @param userid     使用者員編
	 * @param subject    (必填)E-MAIL主旨
	 * @param content    (選填)E-MAIL內容
	 * @param attachFile (選填)E-Mail附件路徑
	 * @return <pre>
	 * 		true  表示順利傳送<br>
	 * 		false 表示傳送失敗<br>
	 * </pre>
	 * @throws Exception
	 */
	public boolean isSendMailToUser(String userid, String subject, String content, String[] attachFile) throws Exception {
		final String lastServerResponse = sendMailToUser(userid, subject, content, attachFile);
		return MailUtil.isSuccessToSend(lastServerResponse);
	}

	/**
	 * 送出E-MAIL訊息(單位)<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param groupid (必填)訊息要發送的單位<br>
	 * @param subject (必填)E-MAIL主旨
	 * @param content (選填)E-MAIL內容
	 * @return <br>
	 * 		key=使用者員編,value.startsWith("S")==true為發送成功<br>
	 *         表示順利傳送<br>
	 * @throws Exception
	 */
	public HashMap<String, String> sendMailToGroupUser(String groupid, String subject, String content) throws Exception {
		return sendMailToGroupUser(groupid, subject, content, true);
	}

	/**
	 * 送出E-MAIL訊息(單位)<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param groupid           (必填)訊息要發送的單位<br>
	 * @param subject           (必填)E-MAIL主旨
	 * @param content           (選填)E-MAIL內容
	 * @param isTransferAllowed (必填)是否可轉寄信件 true=一般郵件<br>
	 *                          false=密件郵件(不可轉發)
	 * @return <br>
	 * 		key=使用者員編,value.startsWith("S")==true為發送成功<br>
	 *         表示順利傳送<br>
	 *         else value=F 	表示傳送失敗<br>
	 *         else value=SWA 表示信件成功,使用者信件不完全<br>
	 *         else value=SWM 表示發送多次郵件,否則使用者信件不完全<br>
	 * @throws Exception
	 */
	public HashMap<String, String> sendMailToGroupUser(String groupid, String subject, String content,
			boolean isTransferAllowed) throws Exception {
		// groupid must not be null here. The other overloads compare the other way round and
		// accept null.
		if (groupid.equals(inner_Group)) {
			// Only mail to inner_Group gets the sender's IP in the subject. getLocalHost can throw
			// UnknownHostException, and then nothing is sent.
			subject = subject + " 【來源IP: " + InetAddress.getLocalHost().getHostAddress() + " 】";
		}
		return sendMessage(SEND_EMAIL, true, groupid, subject, content, null, null, null, isTransferAllowed, null, null);
	}

	/**
	 * 送出E-MAIL訊息(單位)<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param groupid      (必填)訊息發送收件單位<br>
	 * @param subject      (必填)E-MAIL主旨
	 * @param content      (選填)E-MAIL內容
	 * @param attachFile   (選填)E-Mail附件路徑
	 * @return String
	 * @throws Exception
	 */
	public String sendMailToGroupUser(String groupid, String subject, String content, String[] attachFile)
			throws Exception {
		return sendMailToGroupUser(groupid, subject, content, attachFile, true);
	}

	/**
	 * 送出E-MAIL訊息(單位)<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param groupid           (必填)訊息發送收件單位<br>
	 * @param subject           (必填)E-MAIL主旨
	 * @param content           (選填)E-MAIL內容
	 * @param attachFile        (選填)E-Mail附件路徑
	 * @param isTransferAllowed (必填)是否可轉寄信件 true=一般郵件<br>
	 *                          false=密件郵件(不可轉發)
	 * @return String
	 * @throws Exception
	 */
	public String sendMailToGroupUser(String groupid, String subject, String content, String[] attachFile,
			boolean isTransferAllowed) throws Exception {
		if (groupid.equals(inner_Group)) {
			subject = subject + " 【來源IP: " + InetAddress.getLocalHost().getHostAddress() + " 】";
		}
		return sendMail(true, groupid, subject, content, attachFile, isTransferAllowed);
	}

	/**
	 * 取得群組成員的EMAIL清單<br>
	 * 
	 * @param groupid 群組代號<br>
	 * @return String[] 使用者Email<br>
	 * @throws Exception
	 */
	public String[] getGroupUserMailList(String groupid) throws Exception {
		return getMailList(true, groupid);
	}

	/**
	 * 發送簡訊訊息（個人） <br>
	 * 回傳說明：<br>
	 * (1)回傳中表示S=已發送,F=發送失敗<br>
	 * 
	 * @param userid
	 * @param smsContent
	 * @param smsID
	 * @param smsPassWord
	 * @return String[]
	 * @throws Exception
	 */
	public String[] sendSMSToUser(String userid, String smsContent, String smsID, String smsPassWord)
			throws Exception {
		return transHashMapData(sendMessage(SEND_MOBILE, false, userid, null, null, smsContent, smsID,
				smsPassWord, true, null, null));
	}

	/**
	 * 送出簡訊訊息並判斷是否成功 <br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param userid      (必填)目標使用者員工編號<br>
	 * @param smsContent  (必填)SMS內容
	 * @param smsID       (必填)簡訊平台帳號
	 * @param smsPassWord (必填)簡訊平台密碼
	 * @return true 表示回傳結果以OK開頭<br>
	 * @throws Exception
	 */
	public boolean isSendSMSToUser(String userid, String smsContent, String smsID, String smsPassWord)
			throws Exception {
		final String lastServerResponse = sendSMSToUser(userid, smsContent, smsID, smsPassWord)[1];
		// Case-insensitive prefix test; a null result code counts as failure.
		return lastServerResponse != null && lastServerResponse.toUpperCase().startsWith("OK");
	}

	/**
	 * 送出簡訊訊息<br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param groupid     (必填)訊息要發送的單位<br>
	 * @param smsContent  (必填)SMS內容
	 * @param smsID       (必填)簡訊平台帳號
	 * @param smsPassWord (必填)簡訊平台密碼
	 * @return Map<String, String>
	 * @throws Exception
	 */
	public HashMap<String, String> sendSMSToGroupUser(String groupid, String smsContent, String smsID,
			String smsPassWord) throws Exception {
		return sendMessage(SEND_MOBILE, true, groupid, null, null, smsContent, smsID, smsPassWord, true,
				null, null);
	}

	/**
	 * 送出(PUSH_NOTIFICATION)訊息(單位，推播使用) <br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param author (必填)訊息發送者<br>
	 * @param id (必填)訊息發送收件單位<br>
	 * @param subject (必填)主旨
	 * @param content (選填)內容
	 * @param groupID (必填)訊息類別
	 * @return Map<String, String><br>
	 * 		key=使用者員編,value.startsWith("S")==true為發送成功<br>
	 *         表示順利傳送<br>
	 *         else value=F 	表示傳送失敗<br>
	 * @throws Exception
	 */
	public HashMap<String, String> sendPNToGroupUser(String author, String id, String subject, String content,
			String groupID) throws Exception {
		// Push messages are always sent with the forwarding flag set to N.
		return sendMessage(SEND_PUSH_NOTIFICATION, true, id, subject, content, null, null, null, false, groupID, author);
	}

	/**
	 * 送出(PUSH_NOTIFICATION)訊息(個人，推播使用) <br>
	 * 失敗會自動通知，成功則不會<br>
	 * 
	 * @param author (必填)訊息發送者<br>
	 * @param id (必填)收件者員編<br>
	 * @param subject (必填)主旨
	 * @param content (選填)內容
	 * @param groupID (必填)訊息類別
	 * @return Map<String, String><br>
	 * 		key=使用者員編,value.startsWith("S")==true為發送成功<br>
	 *         表示順利傳送<br>
	 *         else value=F 	表示傳送失敗<br>
	 *         else value=SWA 表示信件成功,使用者信件不完全<br>
	 *         else value=SWM 表示發送多次郵件否則使用者信件不完全<br>
	 * @throws Exception
	 */
	public HashMap<String, String> sendPNToUser(String author, String id, String subject, String content,
			String groupID) throws Exception {
		return sendMessage(SEND_PUSH_NOTIFICATION, false, id, subject, content, null, null, null, false, groupID, author);
	}

	/**
	 * Turns a one-entry result map into {id, code}. A null map, an empty map or several entries
	 * give null.
	 */
	private String[] transHashMapData(HashMap<String, String> send) {
		String[] rslt = null;
		if (send != null && send.size() == 1) {
			rslt = new String[2];
			Map.Entry<String, String> data = send.entrySet().iterator().next();
			rslt[0] = data.getKey();
			rslt[1] = data.getValue();
		}
		return rslt;
	}

	/**
	 * 傳送內容通知(Push,Email,Message)
	 * 
	 * @param type              訊息類型<br>
	 * 							SEND_EMAIL<br>
	 *                          SEND_MOBILE<br>
	 *                          SEND_PUSH_NOTIFICATION<br>
	 * @param isGroup			是否為群組發送<br>
	 * @param groupOrId 		群組代號或員編<br>
	 * @param subject 			訊息主旨<br>
	 * @param content 			訊息內容<br>
	 * @param smsContent 		(SMS內容)<br>
	 * @param serviceAccount 	(SMS服務帳號)<br>
	 * @param servicePassword 	(SMS服務密碼)<br>
	 * @param isTransferAllowed	是否可轉寄<br>
	 * @param groupID			(Push群組)<br>
	 * @param author 			(Push訊息發送者)<br>
	 * @return <br>
	 * 		key=使用者員編,value.startsWith("S")==true為發送成功<br>
	 * 		表示順利傳送 else value=F 表示傳送失敗 else value=SWA 表示信件成功,使用者信件不完全 else
	 *         value=SWM 表示發送多次郵件否則使用者信件不完全<br>
	 * @throws Exception
	 */
	protected abstract HashMap<String, String> sendMessage(String type, boolean isGroup, String groupOrId, String subject,
			String content, String smsContent, String serviceAccount, String servicePassword, boolean isTransferAllowed,
			String groupID, String author) throws Exception;

	/**
	 * 傳送E-MAIL
	 * 
	 * @param isGroup           id是否為群組代號<br>
	 * @param id                群組代號或員編<br>
	 * @param subject           E-MAIL主旨 <br>
	 * @param content           E-MAIL內容 <br>
	 * @param attachFile        附件路徑 => C:\\test.txt<br>
	 * @param isTransferAllowed 是否可轉寄 true=一般郵件、false=密件郵件(不可轉發)<br>
	 * @return 寄送結果<br>
	 * @throws Exception
	 */
	protected abstract String sendMail(boolean isGroup, String id, String subject, String content, String[] attachFile,
			boolean isTransferAllowed) throws Exception;

	/**
	 * 傳送E-MAIL
	 * 
	 * @param mailTo   接收者清單<br>
	 * @param mailCCTo 副本清單<br>
	 * @param subject  E-MAIL主旨 <br>
	 * @param content  E-MAIL內容 <br>
	 * @return 寄送結果<br>
	 * @throws Exception
	 */
	protected abstract String sendMail(String[] mailTo, String[] mailCCTo, String subject, String content)
			throws Exception;

	/**
	 * 取得群組或成員EMAIL列表
	 * 
	 * @param isGroup  id代表的是否為群組<br>
	 * @param id       欲取得清單的群組名稱或員編<br>
	 * @return String[] 使用者EMAIL列表<br>
	 * @throws Exception
	 */
	protected abstract String[] getMailList(boolean isGroup, String id) throws Exception;

	/**
	 * 傳送郵件給指定的LDAP Group
	 * 
	 * @param mailToGroup   收件的LDAP Group
	 * @param mailCCToGroup 副本的LDAP Group
	 * @param subject       郵件主旨 <br>
	 * @param content       郵件內容 <br>
	 * @throws Exception
	 */
	public String sendMailToUsers(String mailToGroup, String mailCCToGroup, String subject, String content)
			throws Exception {
		if (inner_Group.equals(mailToGroup)) {
			subject = subject + " 【來源IP: " + InetAddress.getLocalHost().getHostAddress() + " 】";
		}
		// A null or empty group name sends null as that list, without any lookup.
		String[] mailTo = (mailToGroup == null) ? null : (mailToGroup.equals("")) ? null : getMailList(true, mailToGroup);
		String[] mailCCTo = (mailCCToGroup == null) ? null : (mailCCToGroup.equals("")) ? null : getMailList(true, mailCCToGroup);
		return sendMail(mailTo, mailCCTo, subject, content);
	}

	/**
	 * 傳送郵件給指定的使用者
	 * 
	 * @param mailTo        收件使用者的員編<br>
	 * @param mailCCTo      副本人員的員編<br>
	 * @param subject       郵件主旨 <br>
	 * @param content       郵件內容 <br>
	 * @throws Exception
	 */
	public String sendMailToUsers(String[] mailTo, String[] mailCCTo, String subject, String content)
			throws Exception {
		// Each employee ID is resolved to one address before sending.
		String[] emailAddr = (mailTo == null) ? null : getEmailAddr(mailTo);
		String[] emailCCAddr = (mailCCTo == null) ? null : getEmailAddr(mailCCTo);
		return sendMail(emailAddr, emailCCAddr, subject, content);
	}

	/**
	 * 傳送郵件給指定的LDAP Group
	 * 
	 * @param mailToGroup  收件的LDAP Group<br>
	 * @param mailCCTo     副本使用者的員編<br>
	 * @param subject      郵件主旨 <br>
	 * @param content      郵件內容 <br>
	 * @throws Exception
	 */
	public String sendMailToUsers(String mailToGroup, String[] mailCCTo, String subject, String content)
			throws Exception {
		if (inner_Group.equals(mailToGroup)) {
			subject = subject + " 【來源IP: " + InetAddress.getLocalHost().getHostAddress() + " 】";
		}
		String[] mailTo = (mailToGroup == null) ? null : (mailToGroup.equals("")) ? null : getMailList(true, mailToGroup);
		String[] emailCCAddr = (mailCCTo == null) ? null : getEmailAddr(mailCCTo);
		return sendMail(mailTo, emailCCAddr, subject, content);
	}

	/**
	 * 傳送郵件給指定的使用者
	 * 
	 * @param mailTo        收件使用者的員編<br>
	 * @param mailCCToGroup 副本的LDAP Group<br>
	 * @param subject       郵件主旨 <br>
	 * @param content       郵件內容 <br>
	 * @throws Exception
	 */
	public String sendMailToUsers(String[] mailTo, String mailCCToGroup, String subject, String content)
			throws Exception {
		String[] emailAddr = (mailTo == null) ? null : getEmailAddr(mailTo);
		String[] mailCCTo = (mailCCToGroup == null) ? null : (mailCCToGroup.equals("")) ? null : getMailList(true, mailCCToGroup);
		return sendMail(emailAddr, mailCCTo, subject, content);
	}

	/**
	 * Looks up one address per employee ID, joins them with "," and splits again. An empty input
	 * array gives null. An address that itself contains a comma would be split into two entries.
	 */
	private String[] getEmailAddr(String[] mailTo) throws Exception {
		String[] emailAddr = null;
		String addrStr = "";
		final CommonUtil commonUtil = new CommonUtil();
		for (int i = 0; i < mailTo.length; i++) {
			addrStr += commonUtil.getCommonUser(mailTo[i]).getEMAIL() + ",";
		}
		emailAddr = addrStr.equals("") ? null : addrStr.substring(0, addrStr.length() - 1).split(",");
		return emailAddr;
	}
}
