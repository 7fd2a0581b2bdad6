/*
 * Exercises IOUtil's copying, zipping and unzipping, encoding detection, line counting and
 * trimming, name matching, expiry cleanup, and its zip4j and WinRAR wrappers. All work happens on
 * files made in a fresh JUnit temporary folder for each test. The write and read helpers use UTF-8
 * both ways, so text compares byte for byte. evilZip builds an archive whose entry climbs out of
 * the target folder, to check that each unpack path refuses to write there. The one test that
 * needs a second volume skips itself through an assumption instead of failing.
 */
package velvelio.esunutil.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilTest {

	@TempDir
	Path dir;

	/**
	 * Parent folders are created first, so nested names such as folder/sub/a.txt work.
	 */
	private File write(String name, byte[] data) throws Exception {
		File file = dir.resolve(name).toFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private File write(String name, String text) throws Exception {
		return write(name, text.getBytes("UTF-8"));
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** An archive with one entry that points outside the folder it is unpacked into. */
	private File evilZip() throws Exception {
		File zip = dir.resolve("evil.zip").toFile();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry climbs one level. Unpacking into dir/out would therefore land at
			// dir/evil.txt, which the tests check stays absent.
			zos.putNextEntry(new ZipEntry("../evil.txt"));
			zos.write("x".getBytes());
			zos.closeEntry();
		}
		return zip;
	}

	@Test
	void copiesFileAndRefusesExistingTarget() throws Exception {
		File src = write("a.txt", "hello");
		File target = dir.resolve("b.txt").toFile();
		// copy should return the byte count written: 5 for hello.
		assertEquals(5, IOUtil.copy(src, target));
		assertEquals("hello", read(target));
		File other = write("c.txt", "keep");
		// An existing target must make copy throw and must be left unchanged.
		assertThrows(Exception.class, () -> IOUtil.copy(src, other));
		assertEquals("keep", read(other));
	}

	@Test
	void zipsFileAndUnzipsIt() throws Exception {
		File src = write("data.txt", "zip me");
		String zip = IOUtil.zipFile(src);
		// With one argument, the archive sits beside the source with .ZIP appended to the whole
		// name, so data.txt gives data.txt.ZIP.
		assertEquals(src.getAbsolutePath() + ".ZIP", zip);
		File[] files = IOUtil.unzip(new File(zip), dir.resolve("out").toFile());
		assertEquals(1, files.length);
		assertEquals("zip me", read(files[0]));

		// Passing true replaces the extension instead, so data.txt gives data.ZIP.
		assertEquals(dir.resolve("data.ZIP").toString(), IOUtil.zipFile(src, true));
		// a name without extension keeps its folder, even one with a dot in its name
		assertEquals(dir.resolve("v1.0/README.ZIP").toString(), IOUtil.zipFile(write("v1.0/README", "r"), true));
		// A file already ending in .ZIP should come back as the same path.
		assertEquals(zip, IOUtil.zipFile(new File(zip)));
		assertEquals(dir.resolve("x.zip").toString(), IOUtil.zipFileWithFileName(src, "x.zip"));
		// A folder argument should put the archive there, named after the source plus .ZIP.
		assertEquals(dir.resolve("to/data.txt.ZIP").toString(), IOUtil.zipFile(src, dir.resolve("to").toString()));
		// A folder as the source must be refused.
		assertThrows(Exception.class, () -> IOUtil.zipFile(dir.toFile()));
	}

	@Test
	void movesArchiveIntoFolderOnAnotherVolume() throws Exception {
		File shm = new File("/dev/shm");
		// The test runs only where /dev/shm is writable and lies on a different file store from
		// the temporary folder, because the case needs a move across volumes. Elsewhere it is
		// skipped.
		assumeTrue(shm.canWrite() && !Files.getFileStore(shm.toPath()).equals(Files.getFileStore(dir)));
		File folder = new File(shm, "IOUtilTest" + System.nanoTime());
		try {
			File zip = write("m.zip", "zipped");
			// An input that is already a zip should be moved rather than rezipped: its content
			// reads back unchanged and the source is gone.
			String moved = IOUtil.zipFile(zip, folder.getPath());
			assertEquals("zipped", read(new File(moved)));
			assertFalse(zip.exists());
		} finally {
			// The second volume is cleaned by hand, because TempDir removes only dir.
			new File(folder, "m.zip").delete();
			folder.delete();
		}
	}

	@Test
	void unzipRefusesEntriesOutsideFolder() throws Exception {
		File out = dir.resolve("out").toFile();
		// The escaping entry must make unzip throw and leave nothing at dir/evil.txt. A missing
		// archive must throw as well.
		assertThrows(Exception.class, () -> IOUtil.unzip(evilZip(), out));
		assertFalse(dir.resolve("evil.txt").toFile().exists());
		assertThrows(Exception.class, () -> IOUtil.unzip(dir.resolve("none.zip").toFile(), out));
	}

	@Test
	void zipsFolderWithSubfolders() throws Exception {
		File folder = dir.resolve("folder").toFile();
		write("folder/sub/a.txt", "A");
		dir.resolve("folder/empty").toFile().mkdirs();
		File zip = dir.resolve("folder.zip").toFile();
		IOUtil.zipFolder(folder, zip, "");
		File out = dir.resolve("out").toFile();
		// Unpacking the result checks that a nested file keeps its path and that an empty folder
		// survives as a folder.
		IOUtil.unzip(zip, out);
		assertEquals("A", read(new File(out, "sub/a.txt")));
		assertTrue(new File(out, "empty").isDirectory());
	}

	@Test
	void zip4jRoundTripsWithAndWithoutPassword() throws Exception {
		File src = write("secret.txt", "secret");
		// The loop runs once with a password and once without. String concatenation turns null
		// into the text null, giving znull.zip and outnull; the pw pass gives zpw.zip.
		for (String password : new String[] { "pw", null }) {
			String zip = dir.resolve("z" + password + ".zip").toString();
			File out = dir.resolve("out" + password).toFile();
			out.mkdirs();
			IOUtil.zipWithZip4j(zip, src.getAbsolutePath(), password);
			IOUtil.unzipWithZip4j(zip, out.getAbsolutePath(), password);
			assertEquals("secret", read(new File(out, "secret.txt")));
		}
		File out = dir.resolve("wrong").toFile();
		out.mkdirs();
		// zpw.zip is the archive from the pw pass of the loop, and a wrong password must throw.
		assertThrows(Exception.class, () -> IOUtil.unzipWithZip4j(dir.resolve("zpw.zip").toString(), out.getAbsolutePath(), "bad"));
	}

	@Test
	void zip4jRefusesBadPaths() throws Exception {
		File src = write("s.txt", "s");
		File out = dir.resolve("out").toFile();
		out.mkdirs();
		// Each call must throw: a missing source, an existing empty archive as target, a missing
		// archive, a missing output folder, and an entry escaping the output folder.
		assertThrows(Exception.class, () -> IOUtil.zipWithZip4j(dir.resolve("n.zip").toString(), dir.resolve("none").toString(), null));
		assertThrows(Exception.class, () -> IOUtil.zipWithZip4j(write("e.zip", "").getAbsolutePath(), src.getAbsolutePath(), null));
		assertThrows(Exception.class, () -> IOUtil.unzipWithZip4j(dir.resolve("none.zip").toString(), out.getAbsolutePath(), null));
		assertThrows(Exception.class, () -> IOUtil.unzipWithZip4j(evilZip().getAbsolutePath(), dir.resolve("none").toString(), null));
		assertThrows(Exception.class, () -> IOUtil.unzipWithZip4j(evilZip().getAbsolutePath(), out.getAbsolutePath(), null));
		assertFalse(dir.resolve("evil.txt").toFile().exists());
	}

	@Test
	void detectsEncodingByByteOrderMark() throws Exception {
		// A zero-length file should give Code_EmptyFile.
		assertEquals(IOUtil.Code_EmptyFile, IOUtil.getFileEnCoder(write("e", new byte[0])));
		// The leading bytes decide the encoding: FF FE means UTF-16 little-endian, FE FF
		// big-endian, and EF BB BF UTF-8. Plain text with none of these should count as ANSI.
		assertTrue(IOUtil.isUnicodeFile(write("le", new byte[] { (byte) 0xFF, (byte) 0xFE, 0x41 })));
		assertTrue(IOUtil.isUnicodeBigEndianFile(write("be", new byte[] { (byte) 0xFE, (byte) 0xFF, 0 })));
		assertTrue(IOUtil.isUTF8File(write("u8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 0x41 })));
		assertTrue(IOUtil.isANSIFile(write("ansi", "abc")));
	}

	@Test
	void countsLinesAndTrimsTrailingLineBreaks() throws Exception {
		// The expected counts match the number of line breaks: 2 in a\nb\nc, and 3 in the text
		// with three CRLFs.
		assertEquals(2, IOUtil.getFileLineNumber(write("l1", "a\nb\nc")));
		assertEquals(3, IOUtil.getFileLineNumber(write("l2", "a\r\nb\r\nc\r\n")));

		// doLFTrim should leave exactly one break after the last text line, in the file's own
		// style. Extra CRLFs or LFs are removed, and a file with no break gains a CRLF.
		File crlf = write("crlf", "A\r\nB\r\n\r\n\r\n");
		IOUtil.doLFTrim(crlf);
		assertEquals("A\r\nB\r\n", read(crlf));
		File lf = write("lf", "A\n\n");
		IOUtil.doLFTrim(lf);
		assertEquals("A\n", read(lf));
		File none = write("none", "A");
		IOUtil.doLFTrim(none);
		assertEquals("A\r\n", read(none));
	}

	@Test
	void matchesFileNamesInUpperCase() {
		// The pattern is upper case, so names are expected to be upper-cased before matching. With
		// true the whole name must match, so abc.txt.bak passes only with false; b.txt has no A
		// and fails either way.
		Pattern pattern = Pattern.compile("A.*\\.TXT");
		assertTrue(IOUtil.isFileNameMatch(pattern, "abc.txt", true));
		assertFalse(IOUtil.isFileNameMatch(pattern, "abc.txt.bak", true));
		assertTrue(IOUtil.isFileNameMatch(pattern, "abc.txt.bak", false));
		assertFalse(IOUtil.isFileNameMatch(pattern, "b.txt", false));
	}

	@Test
	void deletesExpiredFiles() throws Exception {
		long now = System.currentTimeMillis();
		File old = write("old.txt", "o");
		// Files one hour old are tested against a cutoff one minute back. So old.txt and
		// gone/old.txt must go, while keep/fresh.txt stays.
		old.setLastModified(now - 3600000);
		File fresh = write("keep/fresh.txt", "f");
		File oldInFolder = write("gone/old.txt", "o");
		oldInFolder.setLastModified(now - 3600000);
		IOUtil.expiredFileDelete(dir.toFile(), now - 60000, true);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		// With true, a folder emptied by the cleanup should be removed too.
		assertFalse(oldInFolder.getParentFile().exists());
	}

	@Test
	void winRarRoundTripsThroughItsCommandLine() throws Exception {
		File src = write("rar.txt", "rar");
		String plain = dir.resolve("plain.zip").toString();
		// First comes a plain archive round trip. Then a password-locked .exe archive must refuse
		// a wrong password before it accepts the right one.
		IOUtil.zipWithRar(plain, src.getAbsolutePath());
		File out = dir.resolve("out").toFile();
		out.mkdirs();
		IOUtil.unzipWithRar(plain, out.getAbsolutePath());
		assertEquals("rar", read(new File(out, "rar.txt")));

		String locked = dir.resolve("locked.exe").toString();
		IOUtil.exeWithRar(locked, src.getAbsolutePath(), "pw");
		File out2 = dir.resolve("out2").toFile();
		out2.mkdirs();
		assertThrows(Exception.class, () -> IOUtil.unexeWithRar(locked, out2.getAbsolutePath(), "bad"));
		IOUtil.unexeWithRar(locked, out2.getAbsolutePath(), "pw");
		assertEquals("rar", read(new File(out2, "rar.txt")));

		// The rename is checked by unpacking with IOUtil's own unzip, and renaming an absent entry
		// must throw.
		IOUtil.renameFileWithRar(plain, "rar.txt", "renamed.txt");
		assertEquals("renamed.txt", IOUtil.unzip(new File(plain), dir.resolve("out3").toFile())[0].getName());
		assertThrows(Exception.class, () -> IOUtil.renameFileWithRar(plain, "none.txt", "x.txt"));
	}

	@Test
	void winRarRefusesBadPathsBeforeRunning() throws Exception {
		File src = write("s.txt", "s");
		File archive = write("a.zip", "");
		String none = dir.resolve("none").toString();
		// Each check must fail before anything runs. The start of the message shows which check
		// fired: missing source, existing target, missing archive, or missing output folder.
		assertTrue(assertThrows(Exception.class, () -> IOUtil.zipWithRar(dir.resolve("n.zip").toString(), none))
				.getMessage().startsWith("壓縮來源不存在"));
		assertTrue(assertThrows(Exception.class, () -> IOUtil.zipWithRar(archive.getPath(), src.getPath(), "pw"))
				.getMessage().startsWith("壓縮目的檔案已存在"));
		assertTrue(assertThrows(Exception.class, () -> IOUtil.unzipWithRar(none, dir.toString()))
				.getMessage().startsWith("解壓縮來源檔案不存在"));
		assertTrue(assertThrows(Exception.class, () -> IOUtil.unzipWithRar(archive.getPath(), none, "pw"))
				.getMessage().startsWith("解壓縮目的目錄不存在"));
	}
}
