/*
 * Builds and sends HTML mail through a MailSender, choosing an SMTP host and wrapping attachments
 * given as file paths, a name-to-file map, or parallel name and byte lists. Every public send
 * overload funnels into sendMailWithSpecifyAttachData. It builds the sender address in UTF-8,
 * applies the stored headers, adds attachments and body, and returns the server's reply string or
 * a "997" error text. isSendMail turns that reply into a boolean, and headers set on the instance
 * persist across all later sends. Static helpers check address shape with a regex.
 */
package velvelio.esunutil.info;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

public class MailUtil {

	/**
	 * Loaded once at class initialisation; the two host fields below read keys from it on every
	 * construction, so a missing key makes construction throw.
	 */
	private static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.info.config");
	
	public  String senderName = "範例信用卡系統管理員" ;
	public  String senderMail = "SYSADMIN@EMAIL.CORP.EXAMPLE" ;

	public  String outSMTPHost  = dmres.getString("outSMTPHost");
	
	public  String inSMTPHost =   dmres.getString("inSMTPHost");
	
	/**
	 * Stays null unless the three-argument constructor gets a non-empty server; while null, each
	 * send picks a host through getSMTPHost.
	 */
	private String mailHost = null ;
	
	
	/**
	 * Each argument replaces its default only when non-null and non-empty, so passing "" keeps the
	 * default sender and the automatic host choice.
	 */
	public MailUtil( String mailServer , String senderName , String senderMail)
	{
		if(!(mailServer==null||mailServer.equals("")))
		{
			mailHost= mailServer ;
		}
		if(!(senderName ==null||senderName.equals("")))
		{
			this.senderName=senderName;
		}
		if(!(senderMail ==null||senderMail.equals("")))
		{
			this.senderMail=senderMail;
		 }
	
	}
	

	public MailUtil(){}
	
	public MailUtil(String senderName , String senderMail)
	{
		if(!(senderName ==null||senderName.equals("")))
		{
			this.senderName=senderName;
		}
		if(!(senderMail ==null||senderMail.equals("")))
		{
			this.senderMail=senderMail;
		 }
	
	}
	
	public String  getSenderName()
	{
		return this.senderName;
	}
	
	public String  getSenderMail()
	{
		return this.senderMail;
	}
	
	/**
	 * Shared by every send from this instance; a repeated key overwrites the earlier value.
	 */
	private HashMap<String , String > headers = new HashMap<String , String >();	
	public void setMailHeader(String key , String value)
	{
		headers.put(key, value);
	}

	public void setPrivate()
	{
		headers.put("Sensitivity", "Private");
	}	
	
	
	public boolean isSendMail(String[] mailsTO, String[] mailsCC, String[] mailsBCC, String replyto, String subject, String content, String[] attach)
	{
		
		return isSuccessToSend(this.sendMail(mailsTO, mailsCC, mailsBCC, replyto, subject, content, attach));
		
	}

	public boolean isSendMail(String[] mailsTO, String[] mailsCC, String[] mailsBCC, String replyto, String subject, String content, ArrayList<String>  attach_Name ,  ArrayList<byte[]> attach_Data)
	{
		
		return isSuccessToSend(this.sendMail(mailsTO, mailsCC, mailsBCC, replyto, subject, content, attach_Name,attach_Data));
		
	}
	
	/**
	 * Only a reply starting with "2" counts as success: "250 OK" gives true, while the "997 ..."
	 * error text or null gives false.
	 */
	public static boolean isSuccessToSend(String lastServerResponse)
	{
		
		return lastServerResponse!=null && lastServerResponse.startsWith("2");
		
	}
	
	
	public  String sendMail(String[] mailsTO, String[] mailsCC, String[] mailsBCC , String replyto , String subject , String content , String[] attach)
	{
		// attachment file name -> file
		HashMap<String,File> attachs = null ;
		File tmp = null ;
		// A null array means no attachments; two paths with the same file name collide in the map
		// and only the last one is kept.
		if(attach!=null)
		{
			attachs = new HashMap<String,File>();
			for(int i = 0 ; i < attach.length ; i++)
			{
				tmp= new File(attach[i]);
				attachs.put(tmp.getName(),tmp);
			}
		}
		
		 
		return sendMailWithSpecifyAttachName(mailsTO, mailsCC, mailsBCC, replyto, subject, content, attachs);
	}
	

	public  String sendMail(String[] mailsTO, String[] mailsCC, String[] mailsBCC , String replyto , String subject , String content , ArrayList<String>  attach_Name ,  ArrayList<byte[]> attach_Data)
	{
		return sendMailWithSpecifyAttachName(mailsTO, mailsCC, mailsBCC, replyto, subject, content, attach_Name, attach_Data);
	}
	
	public  String sendMailWithSpecifyAttachName(String[] mailsTO, String[] mailsCC, String[] mailsBCC , String replyto , String subject , String content , HashMap<String,File> attachs)
	{
		
		return sendMailWithSpecifyAttachData(mailsTO, mailsCC, mailsBCC,  replyto , subject, content, attachs, null, null) ;
	}
	
	public  String sendMailWithSpecifyAttachName(String[] mailsTO, String[] mailsCC, String[] mailsBCC , String replyto , String subject , String content , ArrayList<String>  attach_Name ,  ArrayList<byte[]> attach_Data)
	{
		
		return sendMailWithSpecifyAttachData( mailsTO, mailsCC, mailsBCC,  replyto,  subject,  content,  null, attach_Name, attach_Data);		
		
	}
	
	
	/**
	 * The file map wins: when attachs is non-null the byte lists are ignored. Any exception is
	 * caught and reported as a "997" string instead of being thrown.
	 */
	private  String sendMailWithSpecifyAttachData(String[] mailsTO, String[] mailsCC, String[] mailsBCC , String replyto , String subject , String content , HashMap<String,File> attachs , ArrayList<String>  attach_Name ,  ArrayList<byte[]> attach_Data)
	{
		
		// without a configured server, pick the internal or external SMTP host by the recipients
		String host = mailHost==null?getSMTPHost(mailsTO, mailsCC, mailsBCC):mailHost ;
		
		String temp = senderName ;
		InternetAddress from = null ;
		MailSender mailsender = null ;
		try
		{
			from = new InternetAddress(senderMail, temp, "UTF-8");
			mailsender  = new MailSender(from,mailsTO, mailsCC, mailsBCC,subject,host,replyto,false);
			// 利用迴圈覆蓋Header
			for(Map.Entry<String , String > head :headers.entrySet())
			{
				mailsender.setMailHeader(head.getKey(),head.getValue());
			}
			 if(attachs!=null)
			{
				 
				 for(Map.Entry<String,File> attach : attachs.entrySet())
				{
					// Entries with a null file, or a path that is not a regular file, are skipped
					// without notice.
					if(attach.getValue()!=null&&attach.getValue().isFile()) 
					mailsender.ms_addAttachment(attach.getValue().getAbsolutePath(),attach.getKey());
				}
			}
			else if(attach_Data!=null&&attach_Data.size()>0)mailsender.ms_addAttachment(attach_Name, attach_Data);
			
			mailsender.ms_addText(content);
			mailsender.ms_setSendAsHTML(true);
			// The server reply replaces temp, which held the sender name only for building the
			// from address.
			temp = mailsender.ms_send();
		}
		catch(Exception e){
			temp =  "997 "+"發送錯誤 : " + e.getMessage();
		}
		
		return temp ;
	}
	

	private String getSMTPHost(String[]  mailTO, String[]  mailCC, String[]  mailBCC) 
	{
		String tempArray[] =null ;
		boolean isInner = true ;
		for(int i = 0  ; i < 3 ; i++)
		{
			if(i==0)tempArray=mailTO;
			else if(i==1)tempArray=mailCC;
			else if(i==2)tempArray=mailBCC;
			if(tempArray!=null)
			{
				for(int j = 0 ; j <tempArray.length ; j++)
				{
					// The empty statement after the if means matching entries do nothing; only a
					// non-matching entry clears isInner.
					if(tempArray[j]==null||tempArray[j].toUpperCase().endsWith("CORP.EXAMPLE"));
					else 
					{
						isInner=false;
						break;
					}
				}
				if(!isInner)break;
			}
			
		}
		
		return isInner?inSMTPHost:outSMTPHost ;
	}


	public static boolean isMailAddress(String mailAddress) {
		// whole string must be name@domain.suffix without whitespace or extra '@'
		String regex = "[\\S&&[^@]]+[@][\\S&&[^@]]+[.][\\S&&[^@]]+"; 
		String result = getMatchString(regex, mailAddress);
		if(result!=null) return mailAddress.equals(result);
		return false ;
	}
	

	public static   String getMatchString(String regex , String matchString) 
	{
		String result;
		try
		{		
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(matchString);
			// find(0) resets the matcher and searches from the start; any exception, including a
			// bad regex or null input, yields null.
			if(matcher.find(0))
			{
				result = matcher.group();
			}
			else{
				result = null;
			}
		}
		catch(Exception e)
		{
			result = null;
		}
		return result;
	}
}
