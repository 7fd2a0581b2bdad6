/*
 * Builds one MIME mail through a sequence of calls. The constructor sets the sender, recipients,
 * subject and reply-to. Attachments and text then pile up in the instance, and ms_send puts the
 * text in as the first body part and delivers the mail to every recipient over SMTP. The multipart
 * and the text are state shared by these calls, and ms_send inserts a new text part each time it
 * runs, so it comes last.
 */
package velvelio.esunutil.info;

import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import com.sun.mail.smtp.SMTPTransport;

/**
 * 以 JavaMail 組成 MIME 郵件並經由 SMTP 主機寄出
 */
public class MailSender {
	private Session session;
	private MimeMessage message;
	/**
	 * Collects the attachments only; the text part is added by ms_send.
	 */
	private MimeMultipart multipart = new MimeMultipart();
	private String text = "";
	private boolean isSendAsHTML = false;

	public MailSender(InternetAddress from, String[] to, String[] cc, String[] bcc, String subject, String host,
			String replyto, boolean debug) throws Exception {
		// 由系統屬性複製，因此 -Dmail.smtp.port 可指定連接埠
		Properties props = new Properties();
		props.putAll(System.getProperties());
		// This is put after the system properties are copied, so the host given here wins over any
		// mail.smtp.host set on the JVM.
		props.put("mail.smtp.host", host);
		// getInstance gives each sender its own session instead of the shared default one.
		session = Session.getInstance(props);
		session.setDebug(debug);
		message = new MimeMessage(session);
		message.setFrom(from);
		setRecipients(Message.RecipientType.TO, to);
		setRecipients(Message.RecipientType.CC, cc);
		setRecipients(Message.RecipientType.BCC, bcc);
		message.setSubject(subject, "UTF-8");
		// A null or empty reply-to leaves the header unset. InternetAddress.parse also accepts a
		// comma-separated list.
		if (replyto != null && !replyto.equals("")) {
			message.setReplyTo(InternetAddress.parse(replyto));
		}
	}

	private void setRecipients(Message.RecipientType type, String[] mails) throws Exception {
		// A null or empty array leaves that recipient type unset. Each entry is trimmed, and a
		// malformed address throws AddressException.
		if (mails != null && mails.length > 0) {
			InternetAddress[] addresses = new InternetAddress[mails.length];
			for (int i = 0; i < mails.length; i++) {
				addresses[i] = new InternetAddress(mails[i].trim());
			}
			message.setRecipients(type, addresses);
		}
	}

	public void setMailHeader(String key, String value) throws Exception {
		message.setHeader(key, value);
	}

	public void ms_addAttachment(String filePath, String fileName) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.attachFile(filePath);
		// encodeText leaves an ASCII name unchanged and encodes a name such as 報表.txt so that it
		// fits in a MIME header.
		part.setFileName(MimeUtility.encodeText(fileName, "UTF-8", null));
		multipart.addBodyPart(part);
	}

	public void ms_addAttachment(ArrayList<String> names, ArrayList<byte[]> data) throws Exception {
		// The loop is driven by data.size(), so names needs at least as many entries as data, or
		// get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < data.size(); i++) {
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(data.get(i), "application/octet-stream")));
			part.setFileName(MimeUtility.encodeText(names.get(i), "UTF-8", null));
			multipart.addBodyPart(part);
		}
	}

	public void ms_addText(String text) {
		// Successive calls are joined with no separator between them.
		this.text += text;
	}

	public void ms_setSendAsHTML(boolean isSendAsHTML) {
		this.isSendAsHTML = isSendAsHTML;
	}

	/**
	 * @return SMTP 主機最後的回覆，例如「250 ...」
	 */
	public String ms_send() throws Exception {
		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(text, "UTF-8", isSendAsHTML ? "html" : "plain");
		// Index 0 puts the body text ahead of every attachment. Readers such as
		// FilesRemainAlertTest take body part 0 as the text.
		multipart.addBodyPart(textPart, 0);
		message.setContent(multipart);
		// saveChanges updates the derived headers, such as the content type, before the transport
		// sends the mail.
		message.saveChanges();
		// The cast needs the JavaMail SMTP provider, and it gives access to getLastServerResponse.
		SMTPTransport transport = (SMTPTransport) session.getTransport("smtp");
		try {
			transport.connect();
			transport.sendMessage(message, message.getAllRecipients());
			return transport.getLastServerResponse().trim();
		} finally {
			// Runs even when connect or sendMessage throws, so the transport is closed on every
			// path.
			transport.close();
		}
	}
}
