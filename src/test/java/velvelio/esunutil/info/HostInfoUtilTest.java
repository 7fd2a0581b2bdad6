/*
 * Checks HostInfoUtil against the local services started for the tests: sending mail, SMS and push
 * to users and groups and the shape of each result, reading mail lists, attachments and the
 * Sensitivity header, resolving mixed recipients, message 05, and the failure path that answers
 * with an error code and mails an alert.
 */
package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import velvelio.esunutil.RunningStandIns;

class HostInfoUtilTest {
	private final HostInfoUtil hostInfo = new HostInfoUtil();

	@BeforeAll
	static void start() throws Exception {
		RunningStandIns.start();
	}

	/**
	 * Arrays.toString renders recipients as "[a, b]", which the tests compare as text.
	 */
	private static String addresses(MimeMessage mail, Message.RecipientType type) throws Exception {
		return Arrays.toString(mail.getRecipients(type));
	}

	@Test
	void sendsMailThroughMessageService() throws Exception {
		// The result is the employee number followed by the SMTP server's reply.
		assertArrayEquals(new String[] { "00001", "250 OK" }, hostInfo.sendMailToUser("00001", "主旨", "內容"));
		assertTrue(hostInfo.isSendMailToUser("00001", "主旨", "內容"));
		assertFalse(hostInfo.isSendMailToUser("99999", "主旨", "內容"));
		// The map is keyed by each group member's employee number.
		HashMap<String, String> group = hostInfo.sendMailToGroupUser(HostInfo.inner_Group, "主旨", "內容");
		assertEquals("250 OK", group.get("00001"));
		assertEquals("250 OK", group.get("00002"));
		// An unknown group gives one entry keyed by the group name, whose value starts with F.
		assertTrue(hostInfo.sendMailToGroupUser("NOPE", "主旨", "內容").get("NOPE").startsWith("F"));
	}

	@Test
	void sendsSMSAndPushNotices() throws Exception {
		assertArrayEquals(new String[] { "00001", "OK" }, hostInfo.sendSMSToUser("00001", "簡訊", "smsid", "smspw"));
		assertTrue(hostInfo.isSendSMSToUser("00001", "簡訊", "smsid", "smspw"));
		// OPS has the single member 00003. A push returns S per member, and PC_Team has two
		// members.
		assertEquals("{00003=OK}", hostInfo.sendSMSToGroupUser("OPS", "簡訊", "smsid", "smspw").toString());
		assertEquals("{00001=S}", hostInfo.sendPNToUser("author", "00001", "主旨", "內容", "G1").toString());
		assertEquals(2, hostInfo.sendPNToGroupUser("author", "PC_Team", "主旨", "內容", "G1").size());
	}

	@Test
	void readsMailLists() throws Exception {
		assertArrayEquals(new String[] { "chen@mail.example" }, hostInfo.getUserMailList("00003"));
		// Addresses come back in the group's member order.
		assertArrayEquals(new String[] { "wang@corp.example", "lee@corp.example" }, hostInfo.getGroupUserMailList("PC_Team"));
		Exception e = assertThrows(Exception.class, () -> hostInfo.getGroupUserMailList("NOPE"));
		// An unknown group throws with the message NOTFOUND.
		assertEquals("NOTFOUND", e.getMessage());
	}

	@Test
	void mailsAttachmentsToListedAddresses() throws Exception {
		// pom.xml is read from the working folder and becomes body part 1, right after the text.
		assertEquals("250 OK", hostInfo.sendMailToUser("00003", "附件個人", "內容", new String[] { "pom.xml" }));
		MimeMessage mail = RunningStandIns.mails("附件個人").get(0);
		assertEquals("[chen@mail.example]", addresses(mail, Message.RecipientType.TO));
		assertEquals("pom.xml", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
		assertNull(mail.getHeader("Sensitivity"));

		assertEquals("250 OK", hostInfo.sendMailToGroupUser("PC_Team", "附件群組", "內容", new String[] { "pom.xml" }, false));
		mail = RunningStandIns.mails("附件群組").get(0);
		assertTrue(mail.getSubject().contains("來源IP"));
		assertEquals("[wang@corp.example, lee@corp.example]", addresses(mail, Message.RecipientType.TO));
		// The group mail with false gets the subject text 來源IP and a Private Sensitivity header,
		// and the user mail gets no such header.
		assertEquals("Private", mail.getHeader("Sensitivity")[0]);
	}

	@Test
	void sendMailToUsersResolvesGroupsAndEmployeeNumbers() throws Exception {
		String[] staff = { "00001" };
		String[] ccStaff = { "00003" };
		// The first group fills TO and the second fills CC: OPS gives chen, and PC_Team gives wang
		// and lee.
		assertEquals("250 OK", hostInfo.sendMailToUsers("OPS", "PC_Team", "多人1", "內容"));
		assertEquals("250 OK", hostInfo.sendMailToUsers(staff, ccStaff, "多人2", "內容"));
		assertEquals("250 OK", hostInfo.sendMailToUsers("OPS", staff, "多人3", "內容"));
		assertEquals("250 OK", hostInfo.sendMailToUsers(staff, "OPS", "多人4", "內容"));
		MimeMessage mail = RunningStandIns.mails("多人1").get(0);
		assertEquals("[chen@mail.example]", addresses(mail, Message.RecipientType.TO));
		assertEquals("[wang@corp.example, lee@corp.example]", addresses(mail, Message.RecipientType.CC));
		mail = RunningStandIns.mails("多人2").get(0);
		assertEquals("[wang@corp.example]", addresses(mail, Message.RecipientType.TO));
		assertEquals("[chen@mail.example]", addresses(mail, Message.RecipientType.CC));
		assertEquals("[wang@corp.example]", addresses(RunningStandIns.mails("多人3").get(0), Message.RecipientType.CC));
		assertEquals("[chen@mail.example]", addresses(RunningStandIns.mails("多人4").get(0), Message.RecipientType.CC));
		// An unknown employee number in the TO list makes the whole call throw.
		assertThrows(Exception.class, () -> hostInfo.sendMailToUsers(new String[] { "99999" }, (String[]) null, "多人5", "內容"));
	}

	@Test
	void sendsMessage05ToInfoService() throws Exception {
		// Most arguments may be null; two destinations, one content line and two recipients are
		// given.
		hostInfo.sendHostMessage05("P001", "k1", null, new String[] { "台北", "台中" }, new String[] { "內容" }, "sender@corp.example",
				new String[] { "a@corp.example", "b@corp.example" }, null, null, null, null, null);
		// a field holding the separator breaks the 14 fields, and InfoService refuses it
		assertThrows(Exception.class, () -> hostInfo.sendHostMessage05("P001", "k1$|k2", null, null, null, null, null, null,
				null, null, null, null));
	}

	@Test
	void failureAnswers998AndMailsTheAlert() throws Exception {
		// Empty SMS content fails. The employee number stays in slot 0, and slot 1 starts with the
		// exception code.
		String[] rslt = hostInfo.sendSMSToUser("00001", "", "smsid", "smspw");
		assertEquals("00001", rslt[0]);
		assertTrue(rslt[1].startsWith(HostInfo.Code_Exception_HostInfo));
		List<MimeMessage> alerts = RunningStandIns.mails("【HostInfoUtil】");
		// The alert is mailed to HostInfo.alertMailList.
		assertEquals(Arrays.toString(HostInfo.alertMailList), addresses(alerts.get(0), Message.RecipientType.TO));
		// the resend form in the alert asks for the SMS service password instead of holding it
		for (MimeMessage alert : alerts) {
			assertFalse(((MimeMultipart) alert.getContent()).getBodyPart(0).getContent().toString().contains("smspw"));
		}
	}
}
