/*
 * Console check that StringUtil.encryptID followed by decryptID gives back the input for five
 * sample IDs, varying letter position and length ten or eleven; each line prints the original, the
 * encrypted and decrypted forms, and true when the round trip matches.
 */
package velvelio.esunutil.test;

import velvelio.esunutil.StringUtil;

/**
 * 測試類別
 * 
 */
public class Test1 {
    public static void main(String[] args) throws Exception {

        String str1 = "Z123456789";
        String str2 = StringUtil.encryptID(str1);
        String str3 = StringUtil.decryptID(str2);
        System.out.println(str1 + ":加密=" + str2 + ",解密=" + str3 + "," + str1.equals(str3));

        str1 = "Z0123456789";
        str2 = StringUtil.encryptID(str1);
        str3 = StringUtil.decryptID(str2);
        System.out.println(str1 + ":加密=" + str2 + ",解密=" + str3 + "," + str1.equals(str3));

        str1 = "AB12345678";
        str2 = StringUtil.encryptID(str1);
        str3 = StringUtil.decryptID(str2);
        System.out.println(str1 + ":加密=" + str2 + ",解密=" + str3 + "," + str1.equals(str3));

        str1 = "AB012345678";
        str2 = StringUtil.encryptID(str1);
        str3 = StringUtil.decryptID(str2);
        System.out.println(str1 + ":加密=" + str2 + ",解密=" + str3 + "," + str1.equals(str3));

        str1 = "12345678YZ";
        str2 = StringUtil.encryptID(str1);
        str3 = StringUtil.decryptID(str2);
        System.out.println(str1 + ":加密=" + str2 + ",解密=" + str3 + "," + str1.equals(str3));

    }

    // 測試try catch
    private void test() {
        try {
            int result = 1 / 0;
        } catch (Exception e) {
            // Dividing by zero above raises ArithmeticException, whose stack trace
            // StringUtil.getStackTraceASString turns into a string printed without a newline.
            System.out.print(StringUtil.getStackTraceASString(e));
        }

    }
}
