package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MailUtilTest {

	@Test
	void acceptsOnlyWholeMailAddresses() {
		assertTrue(MailUtil.isMailAddress("ops@corp.example"));
		assertFalse(MailUtil.isMailAddress("ops@corp"));
		assertFalse(MailUtil.isMailAddress("a b@corp.example"));
		assertFalse(MailUtil.isMailAddress("a@b@corp.example"));
		assertFalse(MailUtil.isMailAddress("PC_Team"));
	}
}
