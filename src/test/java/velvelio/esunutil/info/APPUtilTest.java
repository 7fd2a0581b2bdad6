/*
 * Checks the three sendAlert overloads. They return true for a non-empty staff list and false for
 * an empty or null one, and every call logs the JSON it sent under 【Snd】 and the reply under
 * 【Rcv】.
 */
package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import velvelio.esunutil.RunningStandIns;

class APPUtilTest {

	@Test
	void sendAlertPushesAndLogsBothWays() throws Exception {
		RunningStandIns.start();
		APPUtil app = new APPUtil();
		File logFile = RunningStandIns.log(APPUtil.class.getName());
		// The byte length before the calls, so that only the text these calls add is read
		// afterwards.
		int logged = Files.readAllBytes(logFile.toPath()).length;
		ArrayList<String> staff = new ArrayList<String>(Arrays.asList("wang"));
		assertTrue(app.sendAlert(staff, "author", "title", "content", "G1"));
		assertTrue(app.sendAlert(staff, "msg-5", "author", "title", "content", "G1"));
		assertTrue(app.sendAlert(staff, "msg-1", "author", "title", "content", 1, "G1"));
		assertFalse(app.sendAlert(new ArrayList<String>(), "author", "title", "content", "G1"));
		assertFalse(app.sendAlert(null, "author", "title", "content", "G1"));

		byte[] all = Files.readAllBytes(logFile.toPath());
		String log = new String(all, logged, all.length - logged, "UTF-8");
		// The overload given no level logs lvl 5, and the one given 1 logs lvl 1.
		assertTrue(log.lines().anyMatch(line -> line.contains("【Snd】") && line.contains("\"msgname\":\"msg-5\"") && line.contains("\"lvl\":5")));
		assertTrue(log.lines().anyMatch(line -> line.contains("【Snd】") && line.contains("\"msgname\":\"msg-1\"") && line.contains("\"lvl\":1")));
		// Splitting with -1 keeps trailing empty pieces, so pieces minus one equals the count of
		// OK replies: one for each of the three successful calls.
		assertEquals(3, log.split("【Rcv】\\{\"status\":\"OK\"\\}", -1).length - 1);
		// The empty list still gets an ER reply, while the null list logs a NullPointerException
		// as an ERROR line.
		assertTrue(log.contains("【Rcv】{\"status\":\"ER\"}"));
		assertTrue(log.contains("[ERROR] java.lang.NullPointerException"));
	}
}
