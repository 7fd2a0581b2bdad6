/*
 * Prints the AS400 string length of a mixed Chinese, Latin and digit message, then the result of
 * sending it through HostUtil.sendBreakMsg.
 */
package velvelio.esunutil.test;

import velvelio.esunutil.HostUtil;
import velvelio.esunutil.StringUtil;

public class TestHostUtil {
  public static void main(String[] args) throws Exception {
    HostUtil hostUtil = new HostUtil();
	String eventMsg = "測 試TEST測試測123試測試 5461651 56555測試 測試11測1測5  66測試";
    System.out.println(StringUtil.getAS400StringLen(eventMsg));
    System.out.println(hostUtil.sendBreakMsg("ISS", "ECP06", eventMsg));
  }
}
