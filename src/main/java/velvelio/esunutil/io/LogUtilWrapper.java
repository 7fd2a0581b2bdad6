/*
 * Subclass that only passes the name to LogUtil, so it writes the same name.log file in the same
 * format.
 */
package velvelio.esunutil.io;

/**
 * LogUtil 的包裝，記錄方式同 LogUtil
 */
public class LogUtilWrapper extends LogUtil {

	public LogUtilWrapper(String name) {
		super(name);
	}
}
