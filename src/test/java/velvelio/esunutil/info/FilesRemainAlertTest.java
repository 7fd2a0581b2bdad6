/*
 * Exercises FilesRemainAlert. It splits a job line into arguments, mails an alert listing files
 * left too long, sends a group notice, and later mails a recovery that separates handled files
 * from unhandled ones. Jobs read from a file with an event code in place of N go to the monitor
 * instead of mail.
 */
package velvelio.esunutil.info;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import velvelio.esunutil.Console;
import velvelio.esunutil.RunningStandIns;

class FilesRemainAlertTest {
	/**
	 * A fresh folder for each test, so files from one test cannot show up in another's listing.
	 */
	@TempDir
	Path root;

	@BeforeAll
	static void start() throws Exception {
		RunningStandIns.start();
	}

	/** A file last modified ten minutes ago. */
	private File remaining(String name) throws Exception {
		File file = root.resolve(name).toFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "x".getBytes());
		// Ten minutes is 600000 ms in the past, which is older than the thresholds the tests pass.
		file.setLastModified(System.currentTimeMillis() - 600000);
		return file;
	}

	private static String text(MimeMessage mail) throws Exception {
		// Body part 0 holds the text, because MailSender places the text before any attachment.
		return (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
	}

	@Test
	void splitsConfigLineKeepingQuotedSpaces() throws Exception {
		// The quotes are removed and the space inside them stays in the argument, while the comma
		// list stays one argument.
		assertArrayEquals(new String[] { "/data", "in,out box", "10", "20", "PC_Team", "N", "異常", "回復" },
				FilesRemainAlert.getArgs("/data in,\"out box\" 10 20 PC_Team N 異常 回復"));
		// A double space yields an empty argument, giving 9 instead of 8.
		assertEquals(9, FilesRemainAlert.getArgs("/data in  10 20 PC_Team N 異常 回復").length);
	}

	@Test
	void mailsAndNoticesGroupOnceThenSendsRecovery() throws Exception {
		File gone = remaining("in/old.txt");
		File stays = remaining("out/old.txt");
		remaining("out/old.log");
		Files.write(root.resolve("in/new.txt"), "x".getBytes());
		int mark = Console.mark();
		// The pattern after ; is written as .TXT yet matches old.txt and not old.log, so the
		// matching ignores case.
		String[] args = { root.toString(), "in,out;.*\\.TXT", "1", "1", "ops@corp.example,PC_Team", "N", "滯留A", "回復A" };
		// main runs on a daemon thread, so the test can go on meanwhile and interrupt it later.
		Thread job = new Thread(() -> FilesRemainAlert.main(args));
		job.setDaemon(true);
		job.start();

		String alert = text(RunningStandIns.mails("滯留A").get(0));
		assertTrue(alert.contains(gone.getCanonicalPath()));
		assertTrue(alert.contains(stays.getCanonicalPath()));
		// new.txt was just written and is too young to list, and old.log does not match the
		// pattern.
		assertFalse(alert.contains("new.txt"));
		assertFalse(alert.contains("old.log"));
		assertTrue(Console.waitFor(mark, "群組通知成功:(PC_Team)250 OK", 2));

		// Deleting one listed file lets the recovery mail report it as handled and the other file
		// as still unhandled.
		gone.delete();
		job.interrupt();
		String recovery = text(RunningStandIns.mails("回復A").get(0));
		assertTrue(recovery.contains("前次檔案滯留過久而已處理清單：<br>　　　　【" + gone.getCanonicalPath() + "】"));
		assertTrue(recovery.contains("前次檔案滯留過久且未處理清單：<br>　　　　【" + stays.getCanonicalPath() + "】"));
		// Only one alert mail has been sent for the job.
		assertEquals(1, RunningStandIns.mails("滯留A").size());
	}

	@Test
	void jobsFromFileSendEventsToTheMonitor() throws Exception {
		File spaced = remaining("in box/old.txt");
		File config = root.resolve("jobs.txt").toFile();
		// The first line has a quoted folder containing a space and an event code. The second line
		// lacks the recovery subject, one field short.
		Files.write(config.toPath(), Arrays.asList(root + " \"in box\" 1 1 ops@corp.example EV001 滯留B 回復B",
				root + " in 1 1 ops@corp.example N 滯留C"));
		int mark = Console.mark();
		FilesRemainAlert.main(new String[] { config.getPath() });
		assertTrue(Console.waitFor(mark, "警訊傳送成功。", 1));
		assertTrue(Console.waitFor(mark, spaced.getCanonicalPath(), 1));
		// The short line is reported as a startup error that quotes the line, while the other job
		// still runs.
		assertTrue(Console.waitFor(mark, "啟動異常：" + root + " in 1 1 ops@corp.example N 滯留C", 1));
		// An event job sends no mail.
		assertTrue(RunningStandIns.mails("滯留B").isEmpty());
	}
}
