package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilesRemainAlertTest {

	@Test
	void splitsConfigLineKeepingQuotedSpaces() throws Exception {
		assertArrayEquals(new String[] { "/data", "in,out box", "10", "20", "PC_Team", "N", "異常", "回復" },
				FilesRemainAlert.getArgs("/data in,\"out box\" 10 20 PC_Team N 異常 回復"));
		assertEquals(9, FilesRemainAlert.getArgs("/data in  10 20 PC_Team N 異常 回復").length);
	}
}
