/*
 * Collects static file helpers in four groups: copying bytes between streams and files, making and
 * extracting zip archives with java.util.zip, archiving through an external WinRAR process or the
 * Zip4j library, and inspecting text files (byte-order marks, line counts, line-break style,
 * trimming trailing breaks). The copy method and the single-file zip methods write to a sibling
 * path ending in ".XXX". They rename or move it onto the final name only after their streams are
 * closed. The WinRAR and Zip4j paths check their source and target on disk first and throw a plain
 * Exception that names the path. The class keeps no per-call state; its only shared values are the
 * WinRAR path, read once from a resource bundle, and the default line-break array used by the
 * trimming methods.
 */
package velvelio.esunutil.io;

import velvelio.esunutil.DateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * I/O和壓縮解壓縮相關的輔助Util,內含之方法使用JAVA自有檔
 */
public final class IOUtil {

    /**
     * The bundle and the WinRAR path below load during class initialization. A missing bundle or
     * key makes ResourceBundle throw MissingResourceException, which leaves the whole class
     * unusable, not only the WinRAR methods.
     */
    private static ResourceBundle dmres = ResourceBundle
            .getBundle("velvelio.esunutil.io.config");

    /**
     * WinRAR主程式路徑
     */
    private static String path_WinRAR = dmres.getString("WinRAR");

    /**
     * WinRAR壓縮模式:壓縮
     */
    private static final String RarCompressMode_Compress = "A";

    /**
     * WinRAR壓縮模式:解壓縮
     */
    private static final String RarCompressMode_Decompress = "X";

    /**
     * WinRAR壓縮模式:檔案更名
     */
    private static final String RarCompressMode_RENAME = "RN";

    /**
     * 該檔案為空檔,長度為0
     */
    public static final int Code_EmptyFile = 0;

    /**
     * 該檔案為ANSI格式
     */
    public static final int Code_ANSI = 1;

    /**
     * 該檔案為Unicode格式(Little Endian)
     * <p>
     * UTF-16, little endian: FF FE
     * </p>
     */
    public static final int Code_UTF16UnicodeLittleEndian = 2;

    /**
     * 該檔案為Unicode格式(Big Endian)
     * <p>
     * UTF-16, big endian: FE FF
     * </p>
     */
    public static final int Code_UTF16UnicodeBigEndian = 3;

    /**
     * 該檔案為UTF8格式
     * <p>
     * UTF-8: EF BB BF
     * </p>
     */
    public static final int Code_UTF8 = 4;

    /**
     * No caller outside the class can create an instance; winRar and renameFileWithRar still
     * create one internally because command is an instance method.
     */
    private IOUtil() {
    }

    /**
     * <p>
     * InputStream 複制到OutputStream
     * </p>
     * 
     * @param input
     *            inputStraeam來源
     * @param output
     *            outputStream目標
     * @return 複制後outputStream總Byte
     * @throws IOException
     */
    public static long copy(InputStream input, OutputStream output)
            throws IOException {
        // Delegates with a fixed buffer size. The caller keeps ownership of both streams, which
        // are neither flushed nor closed here.
        return copy(input, output, 8024);
    }

    /**
     * <p>
     * InputStream 複制到OutputStream
     * </p>
     * 
     * @param input
     *            inputStraeam來源
     * @param output
     *            outputStream目標
     * @param buffersize
     *            buffer大小
     * @return 複制後outputStream總Byte
     * @throws IOException
     */
    public static long copy(InputStream input, OutputStream output,
            int buffersize) throws IOException {
        // buffersize must be positive. A negative size fails at allocation, and a zero-length
        // buffer makes read return 0, so the loop below never sees -1.
        byte[] buffer = new byte[buffersize];
        int n = 0;
        long count = 0;

        // Reads until end of stream and writes only the n bytes filled on each pass; count is a
        // long, so totals past 2 GB still add up. Example: a 20000-byte stream with the default
        // buffer takes passes of 8024, 8024 and 3952 bytes and returns 20000.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * <p>
     * File 複制
     * </p>
     * 
     * @param input
     *            File來源
     * @param output
     *            File目標
     * @return 複制後outputFile總Byte
     * @throws IOException
     */
    public static long copy(File input, File output) throws IOException {
        String outputFilePath = output.getAbsolutePath();
        // An existing target is refused rather than overwritten, so callers must delete it first.
        if (output.exists()) {
            throw new IOException(outputFilePath + "檔案已存在，無法複製");
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // The data goes to a sibling temp path first, so the target name appears only once the
        // copy is complete. An existing temp file of that name is truncated and reused.
        File tempFile = new File(outputFilePath + ".XXX");
        long copySize;
        try {
            fileInputStream = new FileInputStream(input);
            fileOutputStream = new FileOutputStream(tempFile);
            // Uses the stream copy with its default buffer; the returned byte count becomes this
            // method's result.
            copySize = IOUtil.copy(fileInputStream, fileOutputStream);
        } finally {
            // Both streams are closed before the rename. A close failure propagates, and the
            // rename is then skipped.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        // If the rename fails, the temp file is deleted and the message says whether that deletion
        // also failed.
        if (false == tempFile.renameTo(output)) {
            throw new IOException("將複製完成的檔案" + tempFile.getAbsolutePath()
                    + "更名為" + outputFilePath + "時失敗"
                    + (tempFile.delete() ? "" : "，刪除" + tempFile.getAbsolutePath()
                            + "時亦失敗"));
        }
        // The size comes from the stream copy, not from re-reading the renamed target.
        return copySize;
    }

    /*以下為壓縮/解壓縮相關程式碼,使用JAVA自有檔案*/
    /**
     * 將檔案進行壓縮處理後回傳壓縮檔路徑
     * 壓縮檔名為原檔名加上.ZIP,已是zip檔者不重複壓縮
     * 
     * @param org
     *            欲進行壓縮處理之File
     * @return 壓縮後之檔案路徑
     * @throws Exception
     */
    public static String zipFile(File org) throws Exception {
        // Appends ".ZIP" to the full file name, and skips compression for names that already end
        // in .zip in any letter case.
        return zipFile(org, false, null);
    }

    /**
     * 將檔案進行壓縮處理後回傳壓縮檔路徑
     * 壓縮檔以自訂檔名存放於原檔案所在目錄
     * 
     * @param org
     *            欲進行壓縮處理之File
     * @param replaceFileName
     *            自訂檔名
     * @return 壓縮後之檔案路徑
     * @throws Exception
     *             嘗試進行壓縮處理標註路徑或檔名問題之Exception
     */
    public static String zipFileWithFileName(File org, String replaceFileName)
            throws Exception {
        // The custom name is used as given, in the source file's parent directory; no ".ZIP" is
        // added to it.
        return zipFile(org, false, replaceFileName);
    }

    /**
     * 將檔案進行壓縮處理後回傳壓縮檔路徑
     * (isFileNameReplace==true 時去除最後一個(.)後之副檔名再加上.ZIP, isFileNameReplace==false時直接於原檔名後加上.ZIP)
     * 
     * @param org
     *            欲進行壓縮處理之File
     * @param isFileNameReplace
     *            是否以.ZIP取代原副檔名
     * @return 壓縮後之檔案路徑
     * @throws Exception
     */
    public static String zipFile(File org, boolean isFileNameReplace)
            throws Exception {
        // Uses the default naming rules with only the extension-replacement choice exposed.
        return zipFile(org, isFileNameReplace, null);
    }

    /**
     * 將檔案進行壓縮處理後回傳壓縮檔路徑
     * (isFileNameReplace==true 時去除最後一個(.)後之副檔名再加上.ZIP, isFileNameReplace==false時直接於原檔名後加上.ZIP)
     * 有自訂檔名時以自訂檔名存放於原檔案所在目錄
     * 
     * @param org
     *            欲進行壓縮處理之File
     * @param isFileNameReplace
     *            是否以.ZIP取代原副檔名
     * @param replaceFileName
     *            自訂檔名
     * @return 壓縮後之檔案路徑
     * @throws Exception
     *             嘗試進行壓縮處理標註路徑或檔名問題之Exception
     */
    public static String zipFile(File org, boolean isFileNameReplace,
            String replaceFileName) throws Exception {
        // 產生的壓縮檔名
        String zipName = null;

        // 如果為folder type
        if (org.isDirectory()) {
            // Directories raise an exception here; zipFolder handles whole trees.
            throw new Exception("非正確檔案");

        } else {
            // 如果已是zip 則不重複壓縮
            if (org.getName().toUpperCase().endsWith(".ZIP")) {
                // The case-insensitive ".ZIP" check returns the source path itself, so nothing is
                // compressed and no temp file is written.
                zipName = org.getAbsolutePath();

            } else {

                if (replaceFileName == null) {
                    // 取得zip檔名
                    if (isFileNameReplace == true && org.getName().lastIndexOf(".") == -1) {
                        // Replacement is dropped when the name has no dot. This keeps the cut at
                        // the last dot of the absolute path from landing inside a directory name.
                        isFileNameReplace = false;
                    }
                    // Example: for /d/report.txt, replacement gives /d/report.ZIP and no
                    // replacement gives /d/report.txt.ZIP; /d/README gives /d/README.ZIP either
                    // way. Only the last dot is cut, so /d/a.tar.gz becomes /d/a.tar.ZIP.
                    zipName = (isFileNameReplace
                            ? org.getAbsolutePath().substring(0,
                                    org.getAbsolutePath().lastIndexOf("."))
                            : org.getAbsolutePath()) + ".ZIP";
                } else {
                    // 取得zip檔名
                    zipName = org.getParent() + File.separator
                            + replaceFileName;
                }

                // 產生byte[]
                FileOutputStream fos = null;
                ZipOutputStream zos = null;
                FileInputStream fis = null;
                ZipEntry ze = null;
                try {
                    // The archive is built at zipName plus ".XXX", so a half-written archive never
                    // carries the final name. The move after the branch gives it that name.
                    fos = new FileOutputStream(zipName + ".XXX");
                    zos = new ZipOutputStream(fos);
                    zos.setLevel(Deflater.BEST_COMPRESSION);
                    // The archive holds one entry named by the bare file name, with no directory
                    // part, so extracting it recreates only that file.
                    ze = new ZipEntry(org.getName());
                    fis = new FileInputStream(org);
                    zos.putNextEntry(ze);
                    // Copies in 256-byte chunks; the chunk size affects speed only, not the
                    // archive contents.
                    byte ch[] = new byte[256];

                    int len;
                    while ((len = fis.read(ch)) != -1) {
                        zos.write(ch, 0, len);
                    }

                } finally {
                    // The ZipOutputStream is finished before fos, since its close writes the
                    // archive's closing records through fos and then closes it. The later
                    // fos.close is a repeat call.
                    if (fis != null) {
                        fis.close();
                    }
                    if (zos != null) {
                        zos.closeEntry();
                        zos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        }
        // On the already-zipped branch no ".XXX" file exists, so nothing is moved and the
        // original path is returned unchanged. An older archive of the same name is replaced.
        if (new File(zipName + ".XXX").exists()) {
            Files.move(Paths.get(zipName + ".XXX"), Paths.get(zipName), StandardCopyOption.REPLACE_EXISTING);
        }
        // The result is the final archive path, or the unchanged source for an existing zip, never
        // the temp name.
        return zipName;
    }

    /**
     * 將檔案進行壓縮處理並存放至指定資料夾後回傳壓縮檔路徑
     * 
     * @param org
     *            欲壓縮的檔案
     * @param folder
     *            欲儲存的路徑
     * @return 壓縮後之檔案路徑
     * @throws Exception
     */
    public static String zipFile(File org, String folder) throws Exception {
        // Puts the archive in a given folder instead of beside the source. Entry naming and
        // temp-file handling match the method above, except that the extension is always appended,
        // never replaced.
        String zipName = null;
        // The separator is added so that plain string joins below give folder plus name. Example:
        // "/out" and report.txt give /out/report.txt.ZIP.
        if (!folder.endsWith(File.separator)) {
            folder += File.separator;
        }
        if (!new File(folder).isDirectory()) {
            // mkdir creates only the last path level, so the folder's parent must already exist.
            // Its result is not checked; a failure shows up when the temp file cannot be opened.
            new File(folder).mkdir();
        }
        // 如果已是zip 則不重複壓縮
        if (org.getName().toUpperCase().endsWith(".ZIP")) {
            // An existing zip is moved into the folder rather than copied, so the original path no
            // longer exists afterwards. A failed move throws.
            zipName = folder + org.getName();
            Files.move(org.toPath(), Paths.get(zipName), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // 取得zip檔名
            zipName = folder + org.getName() + ".ZIP";

            // 產生byte[]
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            FileInputStream fis = null;
            ZipEntry ze = null;
            try {
                // The temp suffix works as in the method above; the final name exists only after
                // the move at the end.
                fos = new FileOutputStream(zipName + ".XXX");
                zos = new ZipOutputStream(fos);
                zos.setLevel(Deflater.BEST_COMPRESSION);
                ze = new ZipEntry(org.getName());
                fis = new FileInputStream(org);
                zos.putNextEntry(ze);
                byte ch[] = new byte[256];

                int len;
                while ((len = fis.read(ch)) != -1) {
                    zos.write(ch, 0, len);
                }

            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (zos != null) {
                    zos.closeEntry();
                    zos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }
        // In the moved-zip branch no temp file exists, so this move runs only after fresh
        // compression.
        if (new File(zipName + ".XXX").exists()) {
            Files.move(Paths.get(zipName + ".XXX"), Paths.get(zipName), StandardCopyOption.REPLACE_EXISTING);
        }
        return zipName;
    }

    /**
     * 將資料夾(含子資料夾)利用java自有功能壓縮檔案
     * 
     * @param folder
     *            欲壓縮之資料夾檔案
     * @param zipFile
     *            儲存壓縮檔名稱
     * @throws Exception
     */
    public static void zipFolder(File folder, File zipFile) throws Exception {
        // Using the folder's own absolute path as the root makes every entry name start with that
        // path. Example: folder /data/in holding a.txt gives the entry /data/in/a.txt, with the
        // platform separator inside it. Pass an empty root to the three-argument form to get names
        // relative to the folder.
        zipFolder(folder, zipFile, folder.getAbsolutePath());
    }

    /**
     * 將資料夾(含子資料夾)利用java自有功能壓縮檔案
     * 
     * @param folder
     *            欲壓縮之資料夾檔案
     * @param zipFile
     *            儲存壓縮檔名稱
     * @param rootFolderPath
     *            資料夾相對根路徑
     * @throws Exception
     */
    public static void zipFolder(File folder, File zipFile,
            String rootFolderPath) throws Exception {
        // 產生byte[]
        OutputStream fos = null;
        BufferedOutputStream bs = null;
        ZipOutputStream zos = null;
        // The file is created first if it is missing. FileOutputStream below truncates an existing
        // archive, so old contents are replaced, not appended to.
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        try {
            fos = new FileOutputStream(zipFile);
            bs = new BufferedOutputStream(fos);
            // The buffer sits between the zip stream and the file, so small compressed writes are
            // batched.
            zos = new ZipOutputStream(bs);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            IOUtil.zip(folder, zos, rootFolderPath);
        } finally {
            // closeEntry closes the last open file entry. Closing zos finishes the archive and
            // also closes bs and fos, so the later closes are repeat calls.
            if (zos != null) {
                zos.closeEntry();
                zos.close();
            }
            if (bs != null) {
                bs.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Walks the tree depth-first in listFiles order. Each file is added under rootFolderPath plus
     * its name, and the walk recurses into subdirectories with the longer prefix. folder must be a
     * readable directory, since the listFiles result is indexed with no null check.
     */
    private static void zip(File folder, ZipOutputStream zos,
            String rootFolderPath) throws IOException {
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Only empty directories get an entry of their own, ending in "/" to mark a
                // directory. Non-empty ones are implied by the paths of their files.
                if (files[i].listFiles().length == 0) {
                    // A null or empty root gives names relative to the walked folder. Example:
                    // root "" with sub/b.txt passes "sub" to the recursion, which then writes the
                    // entry "sub" plus separator plus "b.txt".
                    zos.putNextEntry(new ZipEntry(((rootFolderPath == null || rootFolderPath.equals("")) ? ""
                            : (rootFolderPath + File.separator)) + files[i].getName() + "/"));
                }
                IOUtil.zip(files[i], zos,
                        ((rootFolderPath == null || rootFolderPath.equals("")) ? ""
                                : (rootFolderPath
                                        + File.separator)) + files[i].getName());
            } else {
                // 產生byte[]
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(files[i]);
                    // The entry opens only after the input file has opened, so an unreadable file
                    // fails before an empty entry is written.
                    zos.putNextEntry(new ZipEntry(
                            ((rootFolderPath == null || rootFolderPath.equals(""))
                                    ? ""
                                    : (rootFolderPath
                                            + File.separator)) + files[i].getName()));
                    int len;
                    byte[] buf = new byte[1024];
                    // Each entry is closed implicitly by the next putNextEntry, or by the final
                    // closeEntry in zipFolder.
                    while ((len = fin.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    if (fin != null) {
                        fin.close();
                    }
                }
            }
        }
    }

    /**
     * 使用java自有功能解開壓縮
     * 
     * @param file
     *            欲解壓縮之來源檔案
     * @param toFolder
     *            欲儲存之路徑
     * @return 解壓縮後之檔案
     * @throws Exception
     */
    public static File[] unzip(File file, File toFolder) throws Exception {
        // Returns one File per entry in archive order, directory entries included, as resolved by
        // saveEntry.
        ZipFile zipFile = null;
        ArrayList<File> fileList = new ArrayList<File>();
        // The source must be an existing regular file; a directory or missing path is rejected
        // before any folder is created.
        if (file == null || !file.isFile()) {
            throw new Exception("非正確檔案");
        }
        // toFolder is created with its parents when absent. It must not be null, because saveEntry
        // builds every target path from it.
        if (toFolder != null && !toFolder.isDirectory()) {
            toFolder.mkdirs();
        }
        try {
            // Entries are extracted one after another. An exception from any entry stops the loop,
            // leaves files already written in place, and still closes the archive in finally.
            zipFile = new ZipFile(file);
            Enumeration<?> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                fileList.add(saveEntry(zipFile,
                        (ZipEntry) enumeration.nextElement(), toFolder));
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }

        return fileList.toArray(new File[fileList.size()]);
    }

    /**
     * Extracts one entry below toFolder and returns its target File; the path check runs before
     * anything is created on disk.
     */
    private static File saveEntry(ZipFile zipFile, ZipEntry target,
            File toFolder) throws Exception {
        int buf = 2048;
        File file = new File(
                toFolder.getAbsolutePath() + File.separator + target.getName());
        // 不允許解壓縮至目標資料夾之外
        if (!file.getCanonicalPath().startsWith(
                toFolder.getCanonicalPath() + File.separator)) {
            // Example: with toFolder /t, the entry "../x" resolves to /x and fails the "/t/"
            // prefix. A sibling path such as /tx/y also fails, because the separator is part of
            // the prefix, and an entry resolving to /t itself is refused too.
            throw new Exception("非正確檔案");
        }
        if (target.isDirectory()) {
            // Directory entries only create folders, but their File is still returned and listed
            // by unzip.
            file.mkdirs();
        } else {
            InputStream is = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                is = zipFile.getInputStream(target);
                bis = new BufferedInputStream(is);
                // Parent folders are created for every file entry, because an archive may list a
                // file before its directory entry or without one.
                new File(file.getParent()).mkdirs();
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                int c;
                byte[] data = new byte[buf];
                // Copies up to 2048 bytes per pass until the entry stream ends.
                while ((c = bis.read(data, 0, buf)) != -1) {
                    bos.write(data, 0, c);
                }
            } finally {
                // Closing bis also closes is, and closing bos flushes and closes fos; the extra
                // close calls repeat those.
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }

            }
        }
        return file;
    }

    /**
     * 使用WinRAR進行壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)
     * @throws Exception
     */
    public static void zipWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath) throws Exception {
        // Compresses with no password and no self-extracting switch; the archive path must not
        // exist yet.
        winRar(true, zipFileAbsolutePath, oriFileAbsolutePath, null, false);
    }

    /**
     * 使用WinRAR進行壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void zipWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // As above but adds the password switch; an empty password adds nothing.
        winRar(true, zipFileAbsolutePath, oriFileAbsolutePath, password, false);
    }

    /**
     * 使用WinRAR進行壓縮EXE
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)
     * @throws Exception
     */
    public static void exeWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath) throws Exception {
        // Adds the self-extracting switch to the compression command.
        winRar(true, zipFileAbsolutePath, oriFileAbsolutePath, null, true);
    }

    /**
     * 使用WinRAR進行壓縮EXE
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void exeWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Adds both the password and self-extracting switches.
        winRar(true, zipFileAbsolutePath, oriFileAbsolutePath, password, true);
    }

    /**
     * 使用WinRAR進行解壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            解壓縮目標位置
     * @throws Exception
     */
    public static void unzipWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath) throws Exception {
        // Extracts with no password. The archive must exist as a file, and the destination must
        // already exist.
        winRar(false, zipFileAbsolutePath, oriFileAbsolutePath, null, false);
    }

    /**
     * 使用WinRAR進行解壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            解壓縮目標位置
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void unzipWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Passes the password for extraction; null or empty means none.
        winRar(false, zipFileAbsolutePath, oriFileAbsolutePath, password,
                false);
    }

    /**
     * 使用WinRAR進行解壓縮EXE
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            解壓縮目標位置
     * @throws Exception
     */
    public static void unexeWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath) throws Exception {
        // Extraction with the self-extracting switch in the argument list.
        winRar(false, zipFileAbsolutePath, oriFileAbsolutePath, null, true);
    }

    /**
     * 使用WinRAR進行解壓縮EXE
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            解壓縮目標位置
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void unexeWithRar(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Extraction with both password and self-extracting switches.
        winRar(false, zipFileAbsolutePath, oriFileAbsolutePath, password, true);

    }

    /**
     * 使用WinRAR進行壓縮或是解壓縮
     * 
     * @param isCompress
     *            是否為壓縮
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            欲解壓縮來源位置或是被壓縮目標
     * @param password
     *            解壓縮時密碼或是壓縮時欲加密密碼
     * @param isExe
     *            是否壓制成執行檔
     */
    public static void winRar(boolean isCompress, String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password, boolean isExe)
            throws Exception {
        // The executable path comes from the bundle; a non-file path fails before any argument
        // checks.
        if (!new File(path_WinRAR).isFile()) {
            throw new Exception("WinRAR主程式不存在：" + path_WinRAR);
        }

        // 壓縮判斷
        if (isCompress) {
            // Compression needs an existing source, file or directory, and a target that is not
            // already a file.
            if (!new File(oriFileAbsolutePath).exists()) {
                throw new Exception("壓縮來源不存在：" + oriFileAbsolutePath);
            }
            if (new File(zipFileAbsolutePath).isFile()) {
                throw new Exception("壓縮目的檔案已存在：" + zipFileAbsolutePath);
            }
        }
        // 解壓縮判斷
        else {
            // Extraction needs the archive as a file and an existing destination path.
            if (!new File(zipFileAbsolutePath).isFile()) {
                throw new Exception("解壓縮來源檔案不存在：" + zipFileAbsolutePath);
            }
            if (!new File(oriFileAbsolutePath).exists()) {
                throw new Exception("解壓縮目的目錄不存在：" + oriFileAbsolutePath);
            }
        }

        // A null password is treated like an empty one, which adds no password switch.
        if (password == null) {
            password = "";
        }

        String exec[] = null;

        // 決定參數陣列大小
        if (password.equals("") && !isExe) {
            // The array is sized to the optional switches so that no slot is left null: 9 fixed
            // slots, plus one for a password, plus one for the self-extracting switch.
            exec = new String[9];
        } else {
            if (!password.equals("") && isExe) {
                // Example: with a password and isExe false the array has 10 slots, with the
                // password switch at index 9. With both set it has 11, and -SFX goes at index 10.
                exec = new String[11];
            } else {
                exec = new String[10];
            }
        }
        // 編碼參數陣列
        exec[0] = path_WinRAR;
        // 設定模式:壓縮或是解壓縮
        exec[1] = (isCompress) ? RarCompressMode_Compress
                : RarCompressMode_Decompress;
        // 壓縮檔
        exec[2] = zipFileAbsolutePath;
        // 壓縮來源或解壓縮目標
        exec[3] = oriFileAbsolutePath;
        // 設定壓縮檔格式
        exec[4] = "";
        // When extracting, slot 4 stays an empty string and is still passed to the process as an
        // argument.
        if (isCompress) {
            exec[4] = "-afzip";
        }
        // 以背景作業處理
        exec[5] = "-ibck";
        // 不含目錄結構
        exec[6] = "-ep";
        // 設無條件強制覆寫
        exec[7] = "-o+";
        // 設隱藏所有訊息輸出
        exec[8] = "-inul";
        // idx marks the next free slot, so -SFX lands right after the password switch when there
        // is one, or at index 9 when there is not.
        int idx = 9;
        // 壓縮/解壓縮密碼
        if (!password.equals("")) {
            exec[idx] = "-hp" + password;
            idx++;
        }
        // 是否壓縮為exe檔
        if (isExe) {
            exec[idx] = "-SFX";
        }
        int rcode;
        // 執行壓縮/解壓縮:若回覆異常則拋出exception
        if ((rcode = new IOUtil().command(exec)) != 0) {
            // Any non-zero exit code fails, including the -1 that command returns when the process
            // could not be started or waited on.
            throw new Exception("壓縮／解壓縮失敗，回覆碼：" + rcode);
        }

    }

    /**
     * 使用WinRAR將Zip檔案內某檔案進行更名
     * 
     * @param zipFilePath
     *            指定壓縮檔案路徑
     * @param oriFileName
     *            原始檔名
     * @param newFileName
     *            更名後檔名
     * @throws Exception
     */
    public static void renameFileWithRar(String zipFilePath, String oriFileName,
            String newFileName) throws Exception {
        // Runs the rename with five arguments and no existence checks; a missing archive shows up
        // only as a non-zero exit code.
        String exec[] = { path_WinRAR, RarCompressMode_RENAME, zipFilePath,
                oriFileName, newFileName };
        int rcode;

        // 執行檔案更名:若回覆異常則拋出exception
        if ((rcode = new IOUtil().command(exec)) != 0) {
            throw new Exception("壓縮檔內檔案更名失敗，回覆碼：" + rcode);
        }
    }

    /**
     * 調用系統層級執行程式
     * 
     * @param args
     *            程式執行字串
     * @return 執行結果
     */
    private int command(String args[]) {
        // -1 is returned when exec or waitFor throws, so by code alone a launch failure looks the
        // same as a process that exited with -1.
        int resultCode = -1;
        try {
            Process pro = Runtime.getRuntime().exec(args);
            // waitFor blocks the calling thread until the external process ends and then returns
            // its exit code; the process's output streams are not read here.
            resultCode = pro.waitFor();
        } catch (Exception e) {
            // On failure the command line is logged with any argument starting with "-hp" masked,
            // so the password is not printed. The exception is not rethrown.
            String tempString = "";
            for (int i = 0; i < args.length; i++) {
                // 密碼參數不輸出
                tempString += (args[i] != null && args[i].startsWith("-hp")
                        ? "-hp***" : args[i]) + " ";
            }
            IOUtil.printInfo("執行異常：" + tempString);
        }
        return resultCode;
    }

    /**
     * 於console上顯示msg資訊
     * 
     * @param msg
     */
    public static void printInfo(String msg) {
        // Prefixes the message with a timestamp from DateUtil and writes it to standard output.
        System.out.println(DateUtil.getNowDateTime("/", ":", " ", 3) + " "
                + msg);
    }

    /**
     * 判定此文件是否為ANSI文件
     * 
     * @param file
     *            判定目標文件
     * @return 是否為ANSI文件
     * @throws Exception
     *             文件無法成功載入
     */
    public static boolean isANSIFile(File file) throws Exception {
        // Each is* method opens and reads the file once through getFileEnCoder and compares the
        // code it returns. An empty file matches none of these checks.
        if (IOUtil.Code_ANSI == IOUtil.getFileEnCoder(file)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判定此文件是否為Unicode文件(LittleEndian)
     * 
     * @param file
     *            判定目標文件
     * @return 是否為Unicode文件
     * @throws Exception
     *             文件無法成功載入
     */
    public static boolean isUnicodeFile(File file) throws Exception {
        // Matches only the FF FE mark; a big-endian file returns false here.
        if (IOUtil.Code_UTF16UnicodeLittleEndian == IOUtil
                .getFileEnCoder(file)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判定此文件是否為Unicode文件(BigEndian)
     * 
     * @param file
     *            判定目標文件
     * @return 是否為Unicode文件
     * @throws Exception
     *             文件無法成功載入
     */
    public static boolean isUnicodeBigEndianFile(File file) throws Exception {
        // Matches only the FE FF mark.
        if (IOUtil.Code_UTF16UnicodeBigEndian == IOUtil.getFileEnCoder(file)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判定此文件是否為UTF8文件
     * 
     * @param file
     *            判定目標文件
     * @return 是否為UTF8文件
     * @throws Exception
     *             文件無法成功載入
     */
    public static boolean isUTF8File(File file) throws Exception {
        // Matches only a file starting with the three-byte UTF-8 mark; UTF-8 text without the mark
        // is reported as ANSI.
        if (IOUtil.Code_UTF8 == IOUtil.getFileEnCoder(file)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取得此文件之編碼格式,返回與本類別編碼常數
     * 
     * @param file
     *            判定目標文件
     * @return 該檔案編碼格式
     * @throws Exception
     *             文件無法成功載入
     */
    public static int getFileEnCoder(File file) throws Exception {
        // 暫存檔案開頭bytes
        byte tmpSByte[] = new byte[3];

        // Reads only the first three bytes. The result is one of the Code_ constants and depends
        // only on a byte-order mark.
        FileInputStream fis = null;
        try {
            // 建立fileinputstream
            fis = new FileInputStream(file);
            // 讀取檔案
            int byteRead = fis.read(tmpSByte);
            // 檔案為空檔
            if (byteRead == -1) {
                // A first read returning -1 means zero bytes, the only case mapped to
                // Code_EmptyFile.
                return IOUtil.Code_EmptyFile;
            }
            // UTF-16LE
            if (tmpSByte[0] == -1 && tmpSByte[1] == -2) {
                // Java bytes are signed, so -1 and -2 are 0xFF and 0xFE. The two-byte marks are
                // tested before UTF-8, and these tests ignore the third byte.
                return IOUtil.Code_UTF16UnicodeLittleEndian;
            }
            // UTF-16BE
            if (tmpSByte[0] == -2 && tmpSByte[1] == -1) {
                return IOUtil.Code_UTF16UnicodeBigEndian;
            }
            // UTF-8
            if (tmpSByte[0] == -17 && tmpSByte[1] == -69
                    && tmpSByte[2] == -65) {
                // -17, -69 and -65 are the signed forms of EF BB BF.
                return IOUtil.Code_UTF8;
            }
            // ANSI
            else {
                // Anything without a known mark counts as ANSI. Unread slots stay 0, so a one-byte
                // file holding 0xFF still returns Code_ANSI.
                return IOUtil.Code_ANSI;
            }
        } finally {
            try {
                // 關閉fileInputStream
                fis.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 取得該檔案行數
     * 
     * @param file
     * @return 檔案行數
     * @throws IOException
     */
    public static int getFileLineNumber(File file) throws IOException {
        // Counts line terminators, not text lines: LineNumberReader counts "\n", "\r" and "\r\n"
        // each as one. Example: "a\nb" gives 1 and "a\nb\n" gives 2.
        LineNumberReader lnr = null;
        try {
            lnr = new LineNumberReader(new FileReader(file));
            // skip reads through the text and advances the line counter at each terminator it
            // passes; the file's byte length is used as the number of characters to skip.
            lnr.skip(file.length());
            return lnr.getLineNumber();
        } finally {
            try {
                lnr.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * <p>
     * 確認檔案是否符合Pattern或是與其相同
     * </p>
     * 
     * @param pattern
     *            符合之pattern
     * @param fileName
     *            來源檔名
     * @param needAllMatch
     *            是否需要完全符合
     * @return 檔名是否符合
     */
    public static boolean isFileNameMatch(Pattern pattern, String fileName,
            boolean needAllMatch) {
        // 轉換大小寫
        fileName = fileName.toUpperCase();
        // The name is uppercased before matching, so patterns must be written for uppercase text
        // or be case-insensitive.
        String result = getMatchFileName(pattern, fileName);
        // 成功配對
        if (result != null) {
            // Without needAllMatch, any substring found counts. With it, the first substring found
            // must equal the whole name. Example: pattern ABC and name xabc.txt become XABC.TXT;
            // find yields ABC, so the result is true without needAllMatch and false with it.
            if (needAllMatch) {
                return fileName.equals(result);
            }
            return true;
        }
        // A null from getMatchFileName, meaning no match or an error, always gives false.
        return false;
    }

    /**
     * <p>
     * 檔名符合Pattern
     * </p>
     * 
     * @param pattern
     *            符合之pattern
     * @param fileName
     *            來源檔名
     * @return 符合之字串(null:無法符合)
     */
    private static String getMatchFileName(Pattern pattern, String fileName) {
        // Returns the first match searching from the start of the string, or null when there is
        // none or the matcher throws.
        try {
            Matcher matcher = pattern.matcher(fileName);
            // 查找內容是否符合Pattern
            if (!matcher.find(0)) {
                return null;
            }
            return matcher.group();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 此檔案預設使用之換行值
     */
    static byte LFbuffer[] = { 13, 10 };

    /**
     * <p>
     * 取得該檔案換行值,預設LFbuffer
     * </p>
     * 
     * @param file
     *            來源檔案
     * @return 該檔案換行值
     * @throws Exception
     */
    public static byte[] getFileLine(File file) throws Exception {
        // The default result is the shared CR LF array LFbuffer, and the returned array may be
        // that very object, so callers must not write into it.
        byte rslt[] = LFbuffer;
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            int pre = 0;
            int now = 0;
            // Scans byte by byte up to the first LF (10), and the byte before it decides: CR gives
            // {13,10}, anything else gives {10}. Example: "ab\ncd\r\n" returns {10}, since only
            // the first break is checked.
            while ((now = fi.read()) != -1) {
                if (now == LFbuffer[1]) {
                    if (pre == LFbuffer[0]) {
                        rslt = LFbuffer;
                    } else {
                        rslt = new byte[] { LFbuffer[1] };
                    }
                    return rslt;
                }
                // pre starts at 0, so an LF as the very first byte yields {10}.
                pre = now;
            }
        } finally {
            try {
                fi.close();
            } catch (Exception e) {
                //ignore
            }
        }
        // Reached only when no LF was found; the default pair is returned.
        return rslt;
    }

    /**
     * <p>
     * 將該檔案結尾換行移除共通.
     * </p>
     * 
     * @param file
     * @throws Exception
     */
    public static void doLFTrim(File file) throws Exception {
        // Collapses any run of trailing line breaks to exactly one, and adds one if the file has
        // none. It first appends one break in the file's own style, then walks backward from the
        // end removing whole breaks.
        RandomAccessFile randomAccessFile = null;
        try {
            byte fileLF[] = IOUtil.getFileLine(file);
            // Falls back to the default pair if no break pattern is available.
            if (fileLF == null || fileLF.length == 0) {
                fileLF = IOUtil.LFbuffer;
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the write an append.
            randomAccessFile.seek(file.length());
            randomAccessFile.write(fileLF);
            // file.length() is read after the write, so the scan starts at the new end of the
            // file.
            IOUtil.doLFTrim(randomAccessFile, file.length(), fileLF);
        } finally {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
                //ignore
            }
        }

    }

    /**
     * <p>
     * 以修改本體方式將該檔案結尾換行移除共通.
     * </p>
     * 
     * @param randomAccessFile
     *            來源檔案
     * @param pos
     *            現在儲存位置
     * @param fileLF
     *            該檔案換行方式
     * @throws Exception
     */
    private static void doLFTrim(RandomAccessFile randomAccessFile, long pos,
            byte fileLF[]) throws Exception {
        // Each call compares the size bytes just before pos with fileLF. On a match it steps pos
        // back by size and recurses; otherwise it cuts the file at pos + size, so one break
        // remains. Example with {13,10}: "AB" plus the appended "\r\n" is 4 bytes. At pos 4 the
        // bytes match, so pos becomes 2; bytes 0-1 are "AB", so the length is set to 4 and the
        // file reads "AB\r\n".
        int size = fileLF.length;
        int idx = 0;
        byte tmpbuffer[] = new byte[size];
        randomAccessFile.seek(pos - size);
        randomAccessFile.read(tmpbuffer);
        // Stops at the first byte that differs; idx equal to size means the whole break matched.
        for (idx = 0; idx < size && tmpbuffer[idx] == fileLF[idx]; idx++) {
        }
        // 全行皆 13 10  回歸
        if (idx == size) {
            pos -= size;
            //如若繼續呼叫將造成檔案0行狀態
            if(pos<size){
                // Keeps one line break when the scan would leave fewer bytes than a line break.
                // Example: with fileLF {13,10}, a file of "A\r\n\r\n" plus the appended "\r\n" is
                // 7 bytes long. The scan stops at pos 1, where the byte before it is "A", and
                // the length becomes 1 + 2 = 3, which is "A\r\n".
                randomAccessFile.setLength(pos + size);
                return;
            }
            // One call frame is added per trailing break removed.
            doLFTrim(randomAccessFile, pos, fileLF);
        }
        // 結束動作
        else {
            // The break just after pos was compared in the previous call and is kept as the single
            // final break.
            randomAccessFile.setLength(pos + size);
        }

    }

    /**
     * 欲清除指定資料夾內過期檔案
     * 
     * @param source
     *            清除來源資料夾
     * @param expiredDatetime
     *            過期時間
     * @param isFolderDelete
     *            空的子資料夾是否刪除
     */
    public static void expiredFileDelete(File source, long expiredDatetime,
            boolean isFolderDelete) {
        // Recursively deletes files last modified strictly before expiredDatetime, which uses the
        // same millisecond scale as File.lastModified. source must be a directory, since the
        // listFiles result is indexed directly.
        File[] files = source.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Children are handled first, so a folder emptied by expired deletions can be
                // removed afterwards. File.delete removes only empty directories, so folders still
                // holding newer files stay, and directory timestamps are never compared.
                expiredFileDelete(files[i], expiredDatetime, isFolderDelete);
                if (isFolderDelete) {
                    files[i].delete();
                }
            } else {
                // Example: a cutoff of 1000 deletes a file modified at 999 but keeps one modified
                // at 1000. Deletion results are not checked.
                if (expiredDatetime > files[i].lastModified()) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 使用Zip4j進行壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void zipWithZip4j(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Compresses through Zip4j; a null or empty password leaves the entries unencrypted.
        zip4j(true, zipFileAbsolutePath, oriFileAbsolutePath, password);
    }

    /**
     * 使用Zip4j進行解壓縮
     * 
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            解壓縮目標位置
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void unzipWithZip4j(String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Extracts through Zip4j, using the password only when it is non-empty.
        zip4j(false, zipFileAbsolutePath, oriFileAbsolutePath, password);
    }

    /**
     * 使用Zip4j進行壓縮或解壓縮
     * 
     * @param isCompress
     *            是否為壓縮
     * @param zipFileAbsolutePath
     *            壓縮檔路徑
     * @param oriFileAbsolutePath
     *            目標欲進行壓縮之對象(可為資料夾或檔案)或欲解壓縮路徑
     * @param password
     *            壓縮檔密碼
     * @throws Exception
     */
    public static void zip4j(boolean isCompress, String zipFileAbsolutePath,
            String oriFileAbsolutePath, String password) throws Exception {
        // Compression checks paths as winRar does, then adds the file or whole folder to a new
        // archive. Extraction checks every header's target path before anything is extracted. File
        // names in the archive use the MS950 charset in both directions.
        net.lingala.zip4j.core.ZipFile zipFile = null;
        try {
            if (isCompress) {
                // 壓縮判斷
                if (!new File(oriFileAbsolutePath).exists()) {
                    throw new Exception("壓縮來源不存在：" + oriFileAbsolutePath);
                }
                if (new File(zipFileAbsolutePath).isFile()) {
                    throw new Exception("壓縮目的檔案已存在：" + zipFileAbsolutePath);
                }

                File file = new File(oriFileAbsolutePath);
                zipFile = new net.lingala.zip4j.core.ZipFile(
                        zipFileAbsolutePath);
                zipFile.setFileNameCharset("MS950");
                ZipParameters parameters = new ZipParameters();

                // Use compression method
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                // AES-256 is set on every call, but it applies only when a non-empty password
                // turns on encryptFiles; without one, entries are deflated and not encrypted.
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                if (password != null && !"".equals(password)) {
                    parameters.setEncryptFiles(true);
                    parameters.setPassword(password);
                }
                // A directory goes through addFolder with its contents; anything else is added as
                // one file.
                if (file.isDirectory()) {
					zipFile.addFolder(file, parameters);
				} else {
					zipFile.addFile(file, parameters);
				}
            } else {
                // 解壓縮判斷
                if (!new File(zipFileAbsolutePath).isFile()) {
                    throw new Exception(
                            "解壓縮來源檔案不存在：" + zipFileAbsolutePath);
                }
                if (!new File(oriFileAbsolutePath).exists()) {
                    throw new Exception(
                            "解壓縮目的目錄不存在：" + oriFileAbsolutePath);
                }

                zipFile = new net.lingala.zip4j.core.ZipFile(
                        zipFileAbsolutePath);
                zipFile.setFileNameCharset("MS950");
                // An empty or null password sets none, so an encrypted archive would then fail
                // during extraction.
                if (password != null && !"".equals(password)) {
                    zipFile.setPassword(password);
                }
                // 不允許解壓縮至目標資料夾之外
                File toFolder = new File(oriFileAbsolutePath);
                // Each header name is resolved against the canonical target. A name equal to the
                // folder or below it passes; anything else, such as "../x", stops the call before
                // extractAll writes any file.
                String folderPath = toFolder.getCanonicalPath();
                List<?> headers = zipFile.getFileHeaders();
                if (headers != null) {
                    for (Object header : headers) {
                        String entryPath = new File(toFolder,
                                ((FileHeader) header).getFileName())
                                .getCanonicalPath();
                        if (!entryPath.equals(folderPath) && !entryPath
                                .startsWith(folderPath + File.separator)) {
                            throw new Exception("非正確檔案");
                        }
                    }
                }
                // Runs only after every header has passed the path check.
                zipFile.extractAll(oriFileAbsolutePath);
            }
        } catch (Exception e) {
            // Exceptions are rethrown unchanged.
            throw e;
        }
    }

}
