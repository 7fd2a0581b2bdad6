/*
 * Checks MailUtil's address test and its sending, reading back what the local SMTP server received
 * through RunningStandIns.mails, looked up by subject. Every mail here has its own subject, so
 * each lookup finds only that test's mail.
 */
package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import velvelio.esunutil.RunningStandIns;

class MailUtilTest {

	@Test
	void acceptsOnlyWholeMailAddresses() {
		// Each of these should fail: a domain with no dot, a space, a second @, or no @ at all.
		// Only the first address should pass.
		assertTrue(MailUtil.isMailAddress("ops@corp.example"));
		assertFalse(MailUtil.isMailAddress("ops@corp"));
		assertFalse(MailUtil.isMailAddress("a b@corp.example"));
		assertFalse(MailUtil.isMailAddress("a@b@corp.example"));
		assertFalse(MailUtil.isMailAddress("PC_Team"));
	}

	@Test
	void sendsFileAndByteAttachmentsWithHeaders() throws Exception {
		RunningStandIns.start();
		MailUtil mailUtil = new MailUtil();
		mailUtil.setPrivate();
		mailUtil.setMailHeader("X-Job", "7");
		// Two attachment paths are given but only two body parts are expected. pom.xml becomes the
		// second part, and missing.txt, which the test never creates, should add none. The
		// returned code is judged by isSuccessToSend.
		assertTrue(MailUtil.isSuccessToSend(mailUtil.sendMail(new String[] { "ops@corp.example" }, new String[] { "cc@corp.example" },
				null, "reply@corp.example", "檔案附件", "<b>內容</b>", new String[] { "pom.xml", "missing.txt" })));
		MimeMessage mail = RunningStandIns.mails("檔案附件").get(0);
		assertEquals("Private", mail.getHeader("Sensitivity")[0]);
		assertEquals("7", mail.getHeader("X-Job")[0]);
		assertEquals("reply@corp.example", mail.getReplyTo()[0].toString());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>內容</b>", parts.getBodyPart(0).getContent());
		assertEquals("pom.xml", parts.getBodyPart(1).getFileName());

		// isSendMail takes attachment names and byte arrays as two lists. Index 0 of each list
		// forms the one attachment.
		assertTrue(new MailUtil().isSendMail(new String[] { "ops@mail.example" }, null, null, null, "位元組附件", "內容",
				new ArrayList<String>(Arrays.asList("報表.bin")), new ArrayList<byte[]>(Arrays.asList(new byte[] { 1, 2, 3 }))));
		parts = (MimeMultipart) RunningStandIns.mails("位元組附件").get(0).getContent();
		// The non-ASCII file name is expected to arrive encoded in the header, so it is decoded
		// before comparing.
		assertEquals("報表.bin", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, parts.getBodyPart(1).getInputStream().readAllBytes());
		// setPrivate was called only on the first instance, so this new instance should add no
		// Sensitivity header.
		assertNull(RunningStandIns.mails("位元組附件").get(0).getHeader("Sensitivity"));
	}

	@Test
	void choosesSmtpHostByDomainAndFoldsFailuresInto997() throws Exception {
		RunningStandIns.start();
		MailUtil mailUtil = new MailUtil();
		// Only corp.example recipients should still go through. Adding a mail.example recipient
		// should use outSMTPHost, set here to a reserved .invalid name that never resolves, and
		// the failure should come back as a code starting with 997.
		mailUtil.outSMTPHost = "smtp.invalid";
		assertTrue(mailUtil.isSendMail(new String[] { "ops@corp.example" }, null, null, null, "內部主機", "內容", null));
		assertTrue(mailUtil.sendMail(new String[] { "ops@corp.example" }, null, new String[] { "ops@mail.example" }, null, "外部主機",
				"內容", null).startsWith("997"));
		// A host given to the constructor should be used even for corp.example recipients, so the
		// same 997 failure is expected.
		assertTrue(new MailUtil("smtp.invalid", null, null).sendMail(new String[] { "ops@corp.example" }, null, null, null, "指定主機",
				"內容", null).startsWith("997"));
	}
}
