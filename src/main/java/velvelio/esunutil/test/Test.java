/*
 * Decides a file is ANSI when its first bytes carry no UTF-16 or UTF-8 byte order mark; the entry
 * point only prints one StringUtil checksum.
 */
package velvelio.esunutil.test;

import velvelio.esunutil.StringUtil;

import java.io.File;
import java.io.FileInputStream;

public class Test {

  private static boolean chenmCheck(String chenm) {
    return chenm.matches("[0-9a-zA-z ,-]+");
  }

  private static boolean etcCheck(String etc) {
    return etc.matches("[a-zA-Z0-9]+");
  }
	
  public static boolean isANSIFile(File upFile) throws Exception {

    FileInputStream fis = null;
    byte tmpSByte[] = new byte[3];

    try {
      fis = new FileInputStream(upFile);

      // read fills at most three bytes and returns -1 only for an empty file, which counts as not
      // ANSI.
      if(fis.read(tmpSByte) == -1) {
        // 檔案內容是空
        return false;
      }

      // Two-byte UTF-16 marks are tested before the three-byte UTF-8 mark; any other start, such
      // as plain ASCII text, returns true.
      if (tmpSByte[0] == (byte) 0xFF && tmpSByte[1] == (byte) 0xFE) {
        /*
         * UTF-16 LE
         */
        return false;
      }
      else if (tmpSByte[0] ==  (byte) 0xFE && tmpSByte[1] == (byte) 0xFF) {
        /*
         * UTF-16 BE
         */
        return false;	
      }
      else if (tmpSByte[0] == (byte) 0xEF && tmpSByte[1] == (byte) 0xBB && tmpSByte[2] == (byte) 0xBF) {
        /*
         * UTF-8 with BOM
         */
        return false;
      }
      else {
        /*
         * No BOM
         */
        return true;
      }		
    }
    catch (Exception e) {
      throw e;
    }
    finally {
      // Runs on every exit, including early returns and the rethrown exception.
      if (fis != null) {
        fis.close();
      }
    }
  }

  public static void main(String[] argv) throws Exception {

    System.out.println(StringUtil.getCanoCheckSum("3566182618000018", false));

  }

}
