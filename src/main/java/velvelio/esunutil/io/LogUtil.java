/*
 * Appends timestamped UTF-8 lines to a file named after the instance, inside the LogPath folder
 * from the io config bundle. The writer opens in the constructor and stays open for the life of
 * the instance. Log and Error both go through one synchronized write that stamps the time, adds
 * the line separator and flushes.
 */
package velvelio.esunutil.io;

import velvelio.esunutil.DateUtil;
import velvelio.esunutil.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ResourceBundle;

/**
 * 記錄 log 的工具類別，log 附加寫入 LogPath/名稱.log
 */
public class LogUtil {
	private static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.io.config");

	private Writer logFileWriter;

	public LogUtil(String name) {
		File logFolder = new File(dmres.getString("LogPath"));
		// Creates the folder and any missing parents; a folder that already exists is left as it
		// is.
		logFolder.mkdirs();
		try {
			// Append mode keeps earlier content across runs and instances with the same name.
			logFileWriter = new OutputStreamWriter(new FileOutputStream(new File(logFolder, name + ".log"), true), "UTF-8");
		} catch (IOException e) {
			// Turns the checked IOException into an unchecked exception, so callers of the
			// constructor need no throws clause.
			throw new IllegalStateException("無法開啟log檔：" + name, e);
		}
	}

	/**
	 * @return log 檔的 Writer
	 */
	public Writer getLogFileWriter() {
		return logFileWriter;
	}

	public void Log(String msg) {
		write(" " + msg);
	}

	public void Error(String msg) {
		write(" [ERROR] " + msg);
	}

	public void Error(Exception e) {
		// The stack trace becomes one ERROR entry whose text starts with the exception class, for
		// example "[ERROR] java.lang.NullPointerException".
		Error(StringUtil.getStackTraceASString(e));
	}

	/**
	 * Synchronized on the instance, so threads that share a logger write whole lines without
	 * mixing them.
	 */
	private synchronized void write(String line) {
		try {
			// Produces lines such as "2026/12/02 04:05:06.789 msg", with the milliseconds kept to
			// three digits.
			logFileWriter.write(DateUtil.getNowDateTime("/", ":", " ", 3) + line + System.lineSeparator());
			logFileWriter.flush();
		} catch (IOException e) {
			// A write failure is printed and swallowed, so logging never throws to the caller.
			e.printStackTrace();
		}
	}
}
