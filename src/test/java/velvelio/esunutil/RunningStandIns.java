package velvelio.esunutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import jakarta.mail.internet.MimeMessage;
import stubs.StandIns;

/** Starts the stand-ins of stubs/ once for the test JVM, and finds what they received. */
public class RunningStandIns {
	/** Outbox of the file-sending stand-in. */
	public static final File OUTBOX = new File("target/outbox");

	public static void start() throws Exception {
		// Several test classes call this, so repeated calls must be harmless.
		StandIns.start(OUTBOX);
	}

	/** The mails received whose subject contains the text, waiting up to five seconds for one. */
	public static List<MimeMessage> mails(String subjectPart) throws Exception {
		List<MimeMessage> found = new ArrayList<MimeMessage>();
		// At most 50 rounds, 100 ms apart after the first. It stops at the first round that finds
		// a match, which may hold several.
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			for (MimeMessage mail : StandIns.greenMail.getReceivedMessages()) {
				// String.valueOf turns a null subject into text.
				if (String.valueOf(mail.getSubject()).contains(subjectPart)) {
					found.add(mail);
				}
			}
		}
		return found;
	}

	/** The log file a LogUtil of that name writes. */
	public static File log(String name) {
		// Same bundle and key as LogUtil, so this is the file LogUtil appends to.
		return new File(ResourceBundle.getBundle("velvelio.esunutil.io.config").getString("LogPath"), name + ".log");
	}
}
