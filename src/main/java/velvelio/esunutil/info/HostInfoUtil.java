/*
 * Implements the abstract mail, SMS and push operations over HTTP to messageHost. sendMessage
 * posts one request and turns the reply into a map from recipient id to result code. getMailList
 * resolves a group or staff id to email addresses with a GET. Both sendMail overloads pass
 * addresses to MailUtil. Every reply must end with "@#@END", with records split by "$|" and fields
 * by "#|". When sendMessage fails it returns a 998 entry and mails the alert list an HTML form for
 * resending by hand.
 */
package velvelio.esunutil.info;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 與HostInfo系統的連線溝通與錯誤處理工具類別
 * 提供以下功能：
 * 1.寄發mail(可指定一個人或一群人)
 * 2.發送簡訊(可指定一個人或一群人)
 * 
 */
public class HostInfoUtil extends HostInfo
{

	/**
	 * Exceptions raised while validating, posting or parsing are caught below, so callers read the
	 * failure from the returned map. Only a failure of the alert mail itself leaves this method.
	 */
	@Override
	protected HashMap<String, String> sendMessage(String type, boolean isGroup, String id, String subject,
			String content, String smsContent, String serviceAccount, String servicePassword, boolean isTransferAllowed,
			String groupID, String author) throws Exception
	{
		PostMethod post = null;
		final HashMap<String, String> returnCodeList = new HashMap<String, String>();
		String tempResult = "";
		try
		{
			// Any type other than E or P is handled as SMS. Email and push need an id and a
			// subject, and a null content becomes "". SMS needs an id and smsContent.
			if (type.equals(SEND_EMAIL) || type.equals(SEND_PUSH_NOTIFICATION))
			{
				if (id == null || id.equals(""))
				{
					throw new Exception("未輸入群組或成員ID");
				}
				else if (subject == null || subject.equals(""))
				{

					throw new Exception("未輸入信件標題");
				}
				if (content == null)
				{
					content = "";
				}
			}
			else
			{
				if (id == null || id.equals(""))
				{
					throw new Exception("未輸入群組或成員ID");
				}
				else if (smsContent == null || smsContent.equals(""))
				{
					throw new Exception("未輸入簡訊內文");
				}
			}
			final HttpClient httpclient = new HttpClient();
			post = new PostMethod(messageHost);
			post.addParameter("type", type);
			post.addParameter("idType", (isGroup) ? HostInfo.TYPE_Group : HostInfo.TYPE_Staff);
			post.addParameter("id", id);
			if(type.equals(SEND_EMAIL))
			{
				// Subject and content are URL-encoded as Big5 before being added, so the service
				// must decode them in that charset.
				post.addParameter("subject", URLEncoder.encode(subject, "Big5"));
				post.addParameter("content", URLEncoder.encode(content, "Big5"));
			}
			else if(type.equals(SEND_PUSH_NOTIFICATION))
			{
				post.addParameter("groupID", groupID);
				post.addParameter("author", author);
				post.addParameter("subject", URLEncoder.encode(subject, "Big5"));
				post.addParameter("content", URLEncoder.encode(content, "Big5"));
			}
			else
			{
				post.addParameter("smsContent", URLEncoder.encode(smsContent,"Big5"));
				post.addParameter("usrid", serviceAccount);
				post.addParameter("usrpwd", servicePassword);
			}
			post.addParameter("isTransferAllowed", (isTransferAllowed) ? "Y" : "N");
			httpclient.executeMethod(post);
			tempResult = post.getResponseBodyAsString();
			// Example: the reply "A001#|S$|A002#|F@#@END" yields {A001=S, A002=F}. A record
			// without "#|" throws an index exception, which the catch block handles like any other
			// failure.
			if(tempResult.trim().endsWith("@#@END"))
			{
				tempResult = tempResult.substring(0, tempResult.indexOf("@#@END"));
				final String[] tempReturnCodeList = tempResult.split("[$][|]");
				for (int i = 0; i < tempReturnCodeList.length; i++)
				{
					final String[] tempReturnCode = tempReturnCodeList[i].split("[#][|]");
					returnCodeList.put(tempReturnCode[0].trim(), tempReturnCode[1].trim());
				}
			}
			else
			{
				throw new Exception("遠端資料回傳異常，未接收到結束符號:" + tempResult);
			}
		}
		catch (Exception e)
		{
			// id may be null here if validation failed. Entries parsed before a mid-loop failure
			// stay in the map beside this one.
			returnCodeList.put(id, HostInfo.Code_Exception_HostInfo + " " + e.toString());
			// Shown text goes through escapeHtml. The hidden subject and content fields use the
			// same Big5 URL encoding as the POST, so submitting the form rebuilds the original
			// request.
			String errContent = "<form action=\"" + escapeHtml(messageHost) + "\">" + "異常原因：" + escapeHtml(e.toString()) + "<br>收件ＩＤ：" + escapeHtml(id)
					+ ((subject == null) ? "" : ("<br>標　　題：" + escapeHtml(subject)))
					+ ((content == null) ? "" : ("<br>內　　文：" + escapeHtml(content)))
					+ ((smsContent == null) ? "" : ("<br>簡訊內文：" + escapeHtml(smsContent)))
					+ "<input type=\"hidden\" name=\"type\" value=\"" + escapeHtml(type) + "\">"
					+ "<input type=\"hidden\" name=\"idType\" value=\"" + ((isGroup) ? HostInfo.TYPE_Group : HostInfo.TYPE_Staff)
					+ "\">" + "<input type=\"hidden\" name=\"id\" value=\"" + escapeHtml(id) + "\">";

			if (type.equals(SEND_EMAIL) || type.equals(SEND_PUSH_NOTIFICATION))
			{
				errContent += ("<input type=\"hidden\" name=\"subject\" value=\"" + URLEncoder.encode((subject == null) ? "" : subject, "Big5") + "\">" + "<input type=\"hidden\" name=\"content\" value=\""
						+ URLEncoder.encode((content == null) ? "" : content, "Big5") + "\">");
			}
			else
			{
				// The service password is never written into the mail. The recipient must type it
				// into the form before resending.
				errContent += ("<input type=\"hidden\" name=\"smsContent\" value=\"" + URLEncoder.encode((smsContent == null) ? "" : smsContent, "Big5") + "\">"
						+ "<input type=\"hidden\" name=\"usrid\" value=\"" + escapeHtml(serviceAccount) + "\">"
						+ "<br>服務密碼：<input type=\"password\" name=\"usrpwd\">");
			}
			errContent += ("<br><br>請在確認可正常連線至HostInfo系統後，點擊以下連結重新發送此訊息：" + "<input type=\"submit\" value=\"重新發送\">" + "</form>");
			MailUtil mailUtil = new MailUtil();
			mailUtil.sendMail(HostInfo.alertMailList, null, null, null, "【HostInfoUtil】連線至HostInfo系統發送通知時《異常》，可手動重新發送。", errContent,
					null);
		}
		finally
		{
			// The connection is released on success and on failure alike.
			if (post != null)
			{
				post.releaseConnection();
			}
		}

		return returnCodeList;
	}

	/**
	 * String.valueOf turns null into "null", so null input never throws. Only &, <, >, " and ' are
	 * replaced.
	 */
	private static String escapeHtml(String s)
	{
		final String str = String.valueOf(s);
		final StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			final char c = str.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Addresses come from getMailList, so its remote errors are thrown to the caller here. Mail
	 * that may not be forwarded is marked with setPrivate before sending.
	 */
	@Override
	protected String sendMail(boolean isGroup, String id, String subject, String content, String[] attachFile, boolean isTransferAllowed) throws Exception
	{
		if (subject == null || subject.equals(""))
		{
			throw new Exception("未輸入信件標題");
		}
		if (content == null)
		{
			content = "";
		}
		MailUtil mailUtil = new MailUtil();
		if(!isTransferAllowed){
			mailUtil.setPrivate();
		}
		return mailUtil.sendMail(getMailList(isGroup, id), null, null, null, subject, content, attachFile);
	}

	/**
	 * Sends without BCC, reply-to or attachments, to addresses the caller has already resolved.
	 */
	@Override
	protected String sendMail(String[] mailTo, String[] mailCCTo, String subject, String content) throws Exception
	{
		if (subject == null || subject.equals(""))
		{
			throw new Exception("未輸入信件標題");
		}
		if (content == null)
		{
			content = "";
		}
		MailUtil mailUtil = new MailUtil();
		return mailUtil.sendMail(mailTo, mailCCTo, null, null, subject, content, null);
	}

	/**
	 * Runs a list query (type L) whose id is URL-encoded as Big5. Unlike sendMessage, it throws
	 * every error to the caller.
	 */
	@Override
	protected String[] getMailList(boolean isGroup, String id) throws Exception
	{
		String pars = "";
		GetMethod get = null;
		String tempResult = "";
		try
		{
			if (id == null || id.equals(""))
			{
				throw new Exception("未輸入群組或成員ID");
			}
			pars += "?type=" + SEND_MAILLIST;
			pars += "&idType=" + ((isGroup) ? HostInfo.TYPE_Group : HostInfo.TYPE_Staff);
			pars += "&id=" + URLEncoder.encode(id, "Big5");
			final HttpClient httpclient = new HttpClient();
			get = new GetMethod(HostInfo.messageHost + pars);
			httpclient.executeMethod(get);
			tempResult = get.getResponseBodyAsString();
			if (tempResult.trim().endsWith("@#@END"))
			{
				tempResult = tempResult.substring(0, tempResult.indexOf("@#@END"));
				// 回傳內容含有「#|」時表示異常，取出異常內容拋出
				if(tempResult.contains("#|"))
				{
					String returnCode = tempResult.substring(0, tempResult.lastIndexOf("$|")).split("[#][|]")[1];
					throw new Exception(returnCode);
				}
				else
				{
					return tempResult.substring(0, tempResult.lastIndexOf("$|")).split("[,]");
				}
			}
			else
			{
				throw new Exception("遠端資料回傳異常，未接收到結束符號:" + tempResult);
			}
		}
		finally
		{
			if (get != null)
			{
				get.releaseConnection();
			}
		}
	}
}
