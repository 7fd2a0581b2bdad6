/*
 * Formats a Timestamp by printing all seven date and time fields space-separated with one pattern,
 * then rejoining them with the separators the caller picks. The now-variants pass the current time
 * through the same path.
 */
package velvelio.esunutil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * 日期時間格式化的工具類別
 */
public class DateUtil {

	/**
	 * 依指定分隔符號格式化時間：yyyy[日期分隔]MM[日期分隔]dd[日期時間間隔]HH[時間分隔]mm[時間分隔]ss，
	 * msDigits 大於 0 時再加上「.」與毫秒的前 msDigits 位
	 */
	public static String fmtTimestamp(Timestamp ts, String dateSep, String timeSep, String between, int msDigits) {
		// A new SimpleDateFormat is made on each call, so no formatter state is shared between
		// threads.
		String[] part = new SimpleDateFormat("yyyy MM dd HH mm ss SSS").format(ts).split(" ");
		String rslt = part[0] + dateSep + part[1] + dateSep + part[2] + between + part[3] + timeSep + part[4] + timeSep
				+ part[5];
		if (msDigits > 0) {
			// Milliseconds are cut, not rounded: 789 ms with msDigits 1 gives ".7", and any
			// msDigits above 3 is capped at 3.
			rslt += "." + part[6].substring(0, Math.min(msDigits, 3));
		}
		return rslt;
	}

	/**
	 * 以指定分隔符號取得現在時間
	 */
	public static String getNowDateTime(String dateSep, String timeSep, String between, int msDigits) {
		return fmtTimestamp(new Timestamp(System.currentTimeMillis()), dateSep, timeSep, between, msDigits);
	}

	/**
	 * 取得現在時間：yyyyMMddHHmmss
	 */
	public static String getNowDateTime() {
		// With empty separators and no milliseconds, 2026-12-02 04:05:06 becomes 20261202040506.
		return getNowDateTime("", "", "", 0);
	}
}
