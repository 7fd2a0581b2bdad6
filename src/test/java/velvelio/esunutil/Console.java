package velvelio.esunutil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** Keeps a copy of what the programs print to System.out, so that a test can wait for a line. */
public class Console {
	private static ByteArrayOutputStream printed;

	/** Starts copying (once) and returns where the output stands now. */
	public static synchronized int mark() throws Exception {
		// Copying is installed on the first call only; later marks share the same buffer.
		if (printed == null) {
			printed = new ByteArrayOutputStream();
			PrintStream original = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					// Single bytes take the array path, so both streams receive them.
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					original.write(b, off, len);
					// Locked on the class so that waitFor never reads a half-written chunk.
					synchronized (Console.class) {
						printed.write(b, off, len);
					}
				}
			}, true, "UTF-8"));
		}
		// The mark is a byte offset into the copy.
		return printed.size();
	}

	/** Waits up to twenty seconds until the text has been printed that many times after the mark. */
	public static boolean waitFor(int mark, String text, int times) throws Exception {
		// 200 tries of 100 ms give the twenty-second limit.
		for (int i = 0; i < 200; i++) {
			String since;
			synchronized (Console.class) {
				// Decoding the bytes before the mark gives the character offset to cut at.
				since = new String(printed.toByteArray(), "UTF-8").substring(new String(printed.toByteArray(), 0, mark, "UTF-8").length());
			}
			// A limit of -1 keeps trailing empty pieces, so pieces minus one counts every
			// occurrence, even one at the very end.
			if (since.split(java.util.regex.Pattern.quote(text), -1).length - 1 >= times) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
