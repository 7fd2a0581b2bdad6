/*
 * Starts ReceiveFile once as a server on port 18090, writing into a temporary inbox shared by both
 * tests. The tests then talk to it over plain sockets the way a sender does: ID, password and file
 * name as lines, then the content. A good upload must be saved under its name. A wrong login, an
 * existing name, or a name leading out of the inbox must get an E_ reply and write nothing.
 */
package velvelio.esunutil.io.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReceiveFileTest {
	private static final int PORT = 18090;
	private static final ResourceBundle config = ResourceBundle.getBundle("velvelio.esunutil.io.config");
	/**
	 * This is the login the server should accept, read from the io config bundle.
	 */
	private static final String ID = config.getString("filetransfer_ID");
	private static final String PASSWD = config.getString("filetransfer_PASSWD");

	@TempDir
	static Path parent;
	static File folder;

	@BeforeAll
	static void start() throws Exception {
		folder = parent.resolve("inbox").toFile();
		folder.mkdirs();
		Thread server = new Thread(() -> {
			try {
				ReceiveFile.main(new String[] { String.valueOf(PORT), folder.getPath() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		// The port is probed up to 100 times, 100 ms apart, returning on the first connection, so
		// no test connects before the server listens.
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("localhost", PORT)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	/** Sends one file as a sender does, and returns ReceiveFile's answer to its name. */
	private static String send(String id, String passwd, String name, String text) throws Exception {
		try (Socket socket = new Socket("localhost", PORT)) {
			PrintStream out = new PrintStream(socket.getOutputStream());
			out.println(id);
			out.println(passwd);
			out.println(name);
			out.flush();
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			// Only a reply without E_ counts as acceptance, and only then is the content sent.
			if (!reply.startsWith("E_")) {
				out.print(text);
				out.flush();
				// Shutting down output marks the end of the content. The one-byte read then blocks
				// until the server writes or closes its side.
				socket.shutdownOutput();
				socket.getInputStream().read();
			}
			return reply;
		}
	}

	@Test
	void savesFileUnderItsName() throws Exception {
		assertFalse(send(ID, PASSWD, "report.txt", "data").startsWith("E_"));
		File saved = new File(folder, "report.txt");
		// Saving may finish after send returns, so the test waits up to five seconds for the file.
		for (int i = 0; i < 50 && !saved.exists(); i++) {
			Thread.sleep(100);
		}
		assertEquals("data", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	void refusesWrongLoginExistingAndEscapingNames() throws Exception {
		Files.write(new File(folder, "exists.txt").toPath(), "keep".getBytes());
		assertTrue(send("nobody", PASSWD, "a.txt", "x").startsWith("E_"));
		assertTrue(send(ID, "wrong", "b.txt", "x").startsWith("E_"));
		assertTrue(send(ID, PASSWD, "exists.txt", "x").startsWith("E_"));
		assertTrue(send(ID, PASSWD, "../escape.txt", "x").startsWith("E_"));
		assertEquals("keep", new String(Files.readAllBytes(new File(folder, "exists.txt").toPath())));
		assertFalse(new File(folder, "a.txt").exists());
		assertFalse(new File(folder, "b.txt").exists());
		assertFalse(parent.resolve("escape.txt").toFile().exists());
		// A missing inbox must make ReceiveFile fail. The call uses the next port so it cannot
		// clash with the running server.
		assertThrows(Exception.class, () -> ReceiveFile.main(new String[] { String.valueOf(PORT + 1), parent.resolve("none").toString() }));
	}
}
