/*
 * Runs ReceiveFileAsClient in a background thread against the file-sending server on port 18082.
 * It checks that each file put in the outbox lands in a temporary folder with its content and then
 * leaves the outbox.
 */
package velvelio.esunutil.io.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velvelio.esunutil.Console;
import velvelio.esunutil.RunningStandIns;

class ReceiveFileAsClientTest {

	/** Puts a whole file into the outbox of the file-sending stand-in at once. */
	private static void offer(String name, String text) throws Exception {
		// The file is written beside the outbox and then moved in atomically, so a poll never
		// finds it half written.
		File tmp = new File(RunningStandIns.OUTBOX.getParentFile(), name + ".tmp");
		Files.write(tmp.toPath(), text.getBytes());
		Files.move(tmp.toPath(), new File(RunningStandIns.OUTBOX, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	void pollsSendingServerAndSavesEachFile(@TempDir Path folder) throws Exception {
		RunningStandIns.start();
		int localPort;
		// Binding port 0 and closing the socket yields a free local port to pass as the client's
		// last argument.
		try (ServerSocket free = new ServerSocket(0)) {
			localPort = free.getLocalPort();
		}
		int mark = Console.mark();
		Thread client = new Thread(() -> {
			try {
				ReceiveFileAsClient.main(new String[] { "localhost", "18082", folder.toString(), "1", String.valueOf(localPort) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// The client runs as a daemon, so its polling cannot keep the JVM alive after the test.
		client.setDaemon(true);
		client.start();
		// While the outbox is empty, the client must first print that there is nothing to receive.
		assertTrue(Console.waitFor(mark, "傳送端回覆：無檔案需接收", 2));

		// only a line starting with E_ is an error, not a file name starting with E
		offer("Export.txt", "one");
		offer("second.txt", "two");
		File second = folder.resolve("second.txt").toFile();
		// The loop waits up to about ten seconds: 100 tries, 100 ms apart.
		for (int i = 0; i < 100 && !second.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("one", new String(Files.readAllBytes(folder.resolve("Export.txt"))));
		assertEquals("two", new String(Files.readAllBytes(second.toPath())));
		// Both files must have left the outbox.
		assertEquals(0, RunningStandIns.OUTBOX.list().length);
	}
}
