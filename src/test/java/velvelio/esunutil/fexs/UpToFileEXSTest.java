/*
 * Checks UpToFileEXS: building the file name under which a file is sent, moving it into a target
 * folder, and sending an upload notice whose status can then be read back per user.
 */
package velvelio.esunutil.fexs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velvelio.esunutil.RunningStandIns;

class UpToFileEXSTest {

	@Test
	void sendsFileUnderFEXSName(@TempDir Path dir) throws Exception {
		File file = dir.resolve("a.txt").toFile();
		Files.write(file.toPath(), "1\n2\n3\n".getBytes());
		File target = dir.resolve("gateway").toFile();
		target.mkdirs();
		// The name joins the user, the source name, the target name and the line count with @@,
		// and the three lines give 3.
		assertEquals("u1@@a.txt@@b.txt@@3", UpToFileEXS.getFEXSFileName("u1", file, "b.txt"));
		assertTrue(UpToFileEXS.sendFEXS("u1", file, "b.txt", target.getPath()));
		// Sending moves the file, so it is gone from its source folder and present under the new
		// name.
		assertFalse(file.exists());
		assertTrue(new File(target, "u1@@a.txt@@b.txt@@3").isFile());
	}

	@Test
	void noticesUploadAndReadsItsStatus() throws Exception {
		RunningStandIns.start();
		// The notice returns a string made only of digits.
		assertTrue(UpToFileEXS.upToFileEXS("report.txt", "I01", "user1", "SYS", "ST1", true).matches("\\d+"));
		assertTrue(UpToFileEXS.isUploadSuccess(UpToFileEXS.getUpdateStatus("report.txt", "user1")));
		// The status read for a different user does not count as a success.
		assertFalse(UpToFileEXS.isUploadSuccess(UpToFileEXS.getUpdateStatus("report.txt", "user2")));
		// An empty user makes the notice throw.
		assertThrows(Exception.class, () -> UpToFileEXS.upToFileEXS("report.txt", "I01", "", "SYS", "ST1", true));
	}
}
