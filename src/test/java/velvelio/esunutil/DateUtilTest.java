/*
 * Checks fmtTimestamp with three sets of separators and millisecond digit counts, and checks that
 * the no-argument current time has 14 digits.
 */
package velvelio.esunutil;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	@Test
	void formatsWithSeparatorsAndMilliseconds() {
		Timestamp ts = Timestamp.valueOf("2026-12-02 04:05:06.789");
		assertEquals("2026/12/02 04:05:06.789", DateUtil.fmtTimestamp(ts, "/", ":", " ", 3));
		// 789 ms with one digit gives .7, which shows that the milliseconds are cut, not rounded.
		assertEquals("2026-12-02T04.05.06.7", DateUtil.fmtTimestamp(ts, "-", ".", "T", 1));
		// With empty separators and zero digits, the fields run together as yyyyMMddHHmmss.
		assertEquals("20261202040506", DateUtil.fmtTimestamp(ts, "", "", "", 0));
		assertTrue(DateUtil.getNowDateTime().matches("\\d{14}"));
	}
}
