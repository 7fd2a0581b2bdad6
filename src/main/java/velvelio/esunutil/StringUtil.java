/*
 * Static helpers for fixed-width host records and card data. apdSplt pads to a byte length and is
 * the base for the AS400 field formatting, the full-width conversion and the S9 signed-number
 * output. Other groups handle trimming, card check digits, position-shift ID transforms and a
 * randomized substitution encoding of strings. Most byte lengths come from String.getBytes() in
 * the platform default charset, so results for non-ASCII text depend on that charset. getFileSize
 * holds the class lock while it uses the shared df_Bytes, because DecimalFormat instances are not
 * thread-safe.
 */
package velvelio.esunutil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DecimalFormat;

/****************************************************************************************
 * 功能：一般字串處理的工具類別
 ***************************************************************************************/

public class StringUtil {

    // ★ 將含有ISO8859-1編碼的字串,改為含有UTF8編碼的字串
    public static String toUTF8String(String str) throws Exception {
        // ISO-8859-1 turns each char below 256 into one raw byte (others become '?'), and those
        // bytes are then decoded as UTF-8.
        return new String(str.getBytes("ISO-8859-1"), "UTF-8");
    }

    // ★ 將含有ISO8859-1編碼的字串,改為含有BIG5編碼的字串
    public static String toBig5String(String str) throws Exception {
        return new String(str.getBytes("ISO-8859-1"), "Big5");
    }

    // ★ 將預設編碼的字串,改為含有ISO8859-1編碼的字串
    public static String toISOString(String str) throws Exception {
        // Encodes in the platform default charset and then maps each byte to one char, so the
        // result length equals the default-charset byte count.
        return new String(str.getBytes(), "ISO-8859-1");
    }

    /**
     * Pads on the left; see apdSplt for how the fill is built.
     */
    public static String apdSpltL(int length, String org, String splt) {
        return apdSplt(length, org, splt, false);
    }

    public static String apdSpltR(int length, String org, String splt) {
        return apdSplt(length, org, splt, true);
    }

    /**
     * Pads org to length bytes, counted in the default charset, by repeating the characters of
     * splt. Returns null when org is already longer than length. splt must not be empty: with no
     * characters, the first lookup of putCharLen[0] throws ArrayIndexOutOfBoundsException.
     * Example: apdSpltR(7, "AB", "xy") leaves 5 bytes, appends x,y,x,y,x and gives "ABxyxyx".
     */
    public static String apdSplt(int length, String org, String splt,
            boolean isRight) {

        int cont = org.getBytes().length;

        if (cont > length) {
            return null;
        }

        StringBuffer result = new StringBuffer(org);
        int len = length - cont;
        char[] putChar = null;
        StringBuffer result2 = new StringBuffer();

        if (isRight) {
            putChar = splt.toCharArray();
        } else {
            // For left padding the fill is built from the reversed splt and reversed again at the
            // end. For example, apdSpltL(5, "AB", "xy") builds "yxy", and reversing it gives
            // "yxyAB".
            putChar = new StringBuffer(splt).reverse().toString().toCharArray();
        }
        int[] putCharLen = new int[putChar.length];
        for (int i = 0; i < putChar.length; i++) {
            // Byte width of each fill character, so multi-byte fill characters use up len
            // correctly.
            putCharLen[i] = String.valueOf(putChar[i]).getBytes().length;
        }

        String blank = "";

        int idx = 0;
        while (true) {
            if (idx == putChar.length) {
                idx = 0;
            }
            // Stops at the first fill character that no longer fits in the bytes that remain, even
            // if a narrower one later in splt would fit.
            if (len - putCharLen[idx] < 0) {
                break;
            }
            result2.append(putChar[idx]);
            len = len - putCharLen[idx];
            idx++;
        }

        // 剩餘不足一個填充字元的長度以空白補齊
        while (true) {
            // Bytes that no fill character can cover are filled with single-byte spaces. After the
            // reverse on the left side, these spaces end up at the outer end.
            if (len <= 0) {
                break;
            }
            blank += " ";
            len--;
        }

        if (!isRight) {
            result.insert(0,
                    new StringBuffer(result2 + blank).reverse().toString());
        } else {
            result.append(result2 + blank);
        }

        return result.toString();
    }

    /**
     * 功能:Exception 資訊轉字串
     */
    public static String getStackTraceASString(Throwable aThrowable) {
        // Collects the full printStackTrace output, including any cause chain, into a String in
        // place of System.err.
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Always two decimals, e.g. 1234.5 -> "1,234.50". df_DecimalIgnore gives 1234.56 -> "1,235",
     * and df_DecimalInclude drops trailing zeros, 1234.50 -> "1,234.5".
     */
    final static public DecimalFormat df_DecimalForce = new DecimalFormat(
            "#,##0.00");

    final static public DecimalFormat df_DecimalIgnore = new DecimalFormat(
            "#,##0");

    final static public DecimalFormat df_DecimalInclude = new DecimalFormat(
            "#,##0.##");

    /**
     * No mandatory integer digit, so 0.5 formats as ".5".
     */
    final static public DecimalFormat df_Bytes = new DecimalFormat("#,###.##");

    /**
     * Values below 1 MiB are shown in KB, e.g. 1536 -> "1.5 KB " and 512 -> ".5 KB ". Larger
     * values are shown in MB, e.g. 3145728 -> "3 MB ". The result keeps a trailing space.
     */
    public static synchronized String getFileSize(long fileLength) {
        if (fileLength < 1048576) {
            return df_Bytes.format(fileLength / 1024f) + " KB ";
        } else {
            return df_Bytes.format(fileLength / 1048576f) + " MB ";
        }
    }

    /**
     * Byte length including the marker spaces added by getAS400StringWithSpace0e0f.
     */
    public static int getAS400StringLen(String org) {
        return getAS400StringWithSpace0e0f(org).getBytes().length;
    }

    /**
     * Inserts one space wherever the text enters a run of chars above 255, and another where it
     * leaves that run or where the string ends. This reserves a byte for each shift marker around
     * double-byte text. Examples: "A中B" -> "A 中 B" and "中" -> " 中 ".
     */
    public static String getAS400StringWithSpace0e0f(String org) {
        StringBuffer buffer = new StringBuffer();
        boolean isInChinese = false;

        for (int i = 0; i < org.length(); i++) {
            if (org.charAt(i) > 255) {
                if (!isInChinese) {
                    isInChinese = true;
                    buffer.append(" " + org.charAt(i));
                } else {
                    buffer.append(org.charAt(i));
                }
            } else {
                if (isInChinese) {
                    isInChinese = false;
                    buffer.append(" " + org.charAt(i));
                } else {
                    buffer.append(org.charAt(i));
                }
            }
        }

        if (isInChinese) {
            buffer.append(" ");
        }

        return new String(buffer);
    }

    /**
     * Pads org with spaces to length bytes and throws when it cannot fit. In mixed text the
     * padding is computed from the marked form, so the returned string is shorter than length by
     * the marker bytes.
     */
    public static String getAS400String(String org, int length)
            throws Exception {
        String retStr = "";
        // 先處理0e0f的指標
        String with0e0fStr = getAS400StringWithSpace0e0f(org);

        // 如果長度一致就直接補空白
        int orgLength = org.length();
        int orgByteLength = org.getBytes().length;
        // The char count equals the byte count only when every char is single-byte, so no shift
        // markers are needed.
        if (orgLength == orgByteLength) {
            if (length < orgLength) {
                throw new Exception("該字串上傳至主機後會超過指定長度,原始字串:"
                        + org + ",主機字串:" + with0e0fStr + ",長度:" + length);
            }
            retStr = apdSpltR(length, org, " ");
        } else {
            int destByteLength = with0e0fStr.getBytes().length;
            if (length < destByteLength) {
                throw new Exception("該字串上傳至主機後會超過指定長度,原始字串:"
                        + org + ",主機字串:" + with0e0fStr + ",長度:" + length);
            }
            // The spaces are appended to org, not to with0e0fStr. For example, if 中 is two bytes,
            // "A中" becomes "A 中 " (5 bytes), and with length 8 the result is "A中" plus 3 spaces.
            retStr = org
                    + apdSpltR(length - destByteLength, "", " ");
        }
        return retStr;
    }

    public static String getChineseTrim(String orgStr) {

        orgStr = getChineseTrimR(orgStr);

        orgStr = getChineseTrimL(orgStr);

        return orgStr;
    }

    /**
     * Only trims the right end, then pads to len bytes with splt. Returns null when the trimmed
     * text is longer than len.
     */
    public static String getChineseTrim(String orgStr, int len, String splt) {

        orgStr = getChineseTrimR(orgStr);

        orgStr = apdSpltR(len, orgStr, splt);

        return orgStr;
    }

    public static String getChineseTrimR(String orgStr) {
        String rtnStr = orgStr.trim();

        int l = rtnStr.length();
        while ((l > 0) && rtnStr.charAt(l - 1) == '　') {
            l--;
        }
        rtnStr = rtnStr.substring(0, l);

        return rtnStr;
    }

    public static String getChineseTrimL(String orgStr) {
        String rtnStr = orgStr.trim();

        int l = 0;
        while ((l < rtnStr.length()) && rtnStr.charAt(l) == '　') {
            l++;
        }

        rtnStr = rtnStr.substring(l);

        return rtnStr;
    }

    /**
     * The right pass and then the left pass each run trim() first. For example, getCharacterTrim("
     * 00120 0", '0') gives "00120 " after the right pass and "120" after the left pass.
     */
    public static String getCharacterTrim(String orgStr, char iptChar) {

        orgStr = getCharacterTrimR(orgStr, iptChar);

        orgStr = getCharacterTrimL(orgStr, iptChar);

        return orgStr;
    }

    public static String getCharacterTrimR(String orgStr, char iptChar) {
        String rtnStr = orgStr.trim();

        int l = rtnStr.length();
        while ((l > 0) && rtnStr.charAt(l - 1) == iptChar) {
            l--;
        }
        rtnStr = rtnStr.substring(0, l);

        return rtnStr;
    }

    public static String getCharacterTrimL(String orgStr, char iptChar) {
        String rtnStr = orgStr.trim();

        int l = 0;
        while ((l < rtnStr.length()) && rtnStr.charAt(l) == iptChar) {
            l++;
        }

        rtnStr = rtnStr.substring(l);

        return rtnStr;
    }

    // AS400 S9 的負號判斷
    private static String negativeSigns[] = { "}", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R" };

    /**
     * Parallel to negativeSigns: a final character negativeSigns[i] stands for the digit
     * negativeNums[i] on a negative value.
     */
    private static String negativeNums[] = { "0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9" };

    /**
     * A negative sign letter at the end is turned back into its digit and the value is negated,
     * e.g. "12L" -> "123" -> -123. Plain digits are parsed as they are, and anything else throws
     * NumberFormatException.
     */
    public static int getS9Int(String orgS9Str) {
        for (int i = 0; i < negativeSigns.length; i++) {
            if (orgS9Str.endsWith(negativeSigns[i])) {
                return Integer
                        .parseInt(orgS9Str.replace(negativeSigns[i],
                                negativeNums[i])) * -1;
            }
        }
        return Integer.parseInt(orgS9Str);
    }

    /**
     * The implied decimal point is inserted decLen places from the right, e.g. ("1234M", 2) ->
     * "-12344" -> -123.44. decLen 0 parses "x." as a whole number. A decLen longer than the digits
     * throws StringIndexOutOfBoundsException.
     */
    public static double getS9Double(String orgS9Str, int decLen) {

        String dd = orgS9Str;
        for (int i = 0; i < negativeSigns.length; i++) {
            if (orgS9Str.endsWith(negativeSigns[i])) {
                dd = orgS9Str.replace(negativeSigns[i], negativeNums[i]);
                dd = "-".concat(dd);
            }
        }
        dd = dd.substring(0, dd.length() - decLen) + "."
                + dd.substring(dd.length() - decLen);

        return Double.valueOf(dd);
    }

    /**
     * Formats |d| with decLen decimals, removes the point and left-pads with zeros to strLen. A
     * negative value then has its last digit replaced by a sign letter: (-12.34, 6, 2) -> "001234"
     * -> "00123L". Too many digits make apdSpltL return null. That null is returned for d >= 0,
     * and for d < 0 it causes a NullPointerException.
     */
    public static String getS9String(double d, int strLen, int decLen) {

        double dd = Math.abs(d);

        String rslt = StringUtil.apdSpltL(strLen, String.format(
                "%1$." + decLen + "f", dd).replace(".", ""), "0");

        if (d < 0) {
            // Only one replacement happens, because after the swap the last char is a letter and
            // no later digit matches.
            for (int i = 0; i < negativeNums.length; i++) {
                if (rslt.endsWith(negativeNums[i])) {
                    rslt = rslt.substring(0, rslt.length() - 1).concat(
                            negativeSigns[i]);
                }
            }
            return rslt;
        } else {
            return rslt;
        }
    }

    /**
     * Uses the general (non-NCCC) check-digit rule.
     */
    public static String getEsunCanoCheckSum(String cano) {
        return getCanoCheckSum(cano, false);
    }

    /**
     * An empty string and "-" on its own both count as numbers.
     */
    public static boolean isNumber(String str) {
        return isNumber(str.toCharArray());
    }

    public static boolean isNumber(char[] array) {
        try {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == '-') {
                    // 負號只能出現在"開頭"
                    if (i != 0) {
                        return false;
                    }
                } else if (array[i] - '0' < 0 || array[i] - '0' > 9) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 取得卡號檢查碼<br>
     * 一般卡採用 Luhn Algorithm，NCCC 卡採用第 5-14 碼加權計算<br>
     */
    public static String getCanoCheckSum(String cano, boolean isNCCCCard) {

        // Needs at least 16 characters. Every character except the last is a payload digit, and
        // the last position is the check digit slot.
        if (cano.length() < 16) {
            return null;
        }

        int[] canoArray = new int[cano.length() - 1];

        for (int i = 0; i < canoArray.length; i++) {
            canoArray[i] = Integer.parseInt(cano.substring(i, i + 1));
        }

        int checkSum = 0;

        if (isNCCCCard) {

            // Only zero-based positions 4 to 13 are weighted, and digits after index 13 are
            // ignored.
            int weights[] = { 0, 0, 0, 0, 7, 3, 5, 6, 7, 9, 8, 5, 9, 7 };

            for (int i = 4; i < 14; i++) {
                checkSum += canoArray[i] * weights[i];
            }
            // The weighted sum is at most 594, so it has three digits. They are weighted 5, 9 and
            // 7. Example: 234 -> 10+27+28 = 65, then 65%10+3 = 8, then (10-8)%10 = 2.
            checkSum = ((checkSum / 100) * 5) + (((checkSum % 100) / 10) * 9)
                    + ((checkSum % 10) * 7);
            checkSum = checkSum % 10 + 3;
            checkSum = (10 - (checkSum % 10)) % 10;
        } else {

            for (int i = 0; i < canoArray.length; i++) {
                // The rightmost payload digit is doubled, and then every other digit going left.
                // For example, the payload "411111111111111" gives 8 + 14 + 7 = 29, so the check
                // digit is 1.
                int tmp = canoArray[i] * (((canoArray.length - i) % 2 == 0) ? 1 : 2);
                // Adds the digits of a doubled value, e.g. 7*2 = 14 counts as 5.
                checkSum += (tmp / 10) + (tmp % 10);
            }
            checkSum = (10 - (checkSum % 10)) % 10;
        }

        return String.valueOf(checkSum);
    }

    public static boolean verifyCardNumberFormat(String cano) {

        // Null, short or non-digit input returns false before any parsing, so getCanoCheckSum
        // cannot throw here.
        if (cano == null || cano.length() < 16 || !cano.matches("[0-9]+")) {
            return false;
        }

        return cano.substring(cano.length() - 1).equals(
                getCanoCheckSum(cano, false));
    }

    //敏感字串加密，依位置進行移位
    private final static int[] def = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Trims and uppercases the input, and accepts only lengths 8, 10 or 11, returning null
     * otherwise. The offset in def at the same index is added to each char, and def has 11
     * entries, enough for the longest accepted length.
     */
    public static String encryptID(String plainID) {

        char[] cc = plainID.trim().toUpperCase().toCharArray();

        if (cc.length != 10 && cc.length != 8 && cc.length != 11) {
            return null;
        }

        StringBuffer rslt = new StringBuffer();

        for (int i = 0; i < cc.length; i++) {
            rslt.append((char) (cc[i] + def[i]));
        }

        return rslt.toString();
    }

    /**
     * Subtracts the same offsets as encryptID, but without trimming or checking the length. Input
     * longer than 11 chars throws ArrayIndexOutOfBoundsException.
     */
    public static String decryptID(String encID) {

        char[] cc = encID.toCharArray();

        StringBuffer rslt = new StringBuffer();

        for (int i = 0; i < cc.length; i++) {
            rslt.append((char) (cc[i] - def[i]));
        }

        return rslt.toString();
    }

    /**
     * Elements are appended with String.valueOf semantics and no spaces, e.g. {1, "a", null} ->
     * "[1,a,null]". Null and empty arrays both give "[]".
     */
    public static String arrayToString(Object[] tmp) {

        if (tmp == null || tmp.length == 0) {
            return "[]";
        }

        StringBuffer rslt = new StringBuffer("[");

        int i = 0;
        for (i = 0; i < tmp.length - 1; i++) {
            rslt.append(tmp[i]).append(",");
        }

        rslt.append(tmp[i]).append("]");

        return rslt.toString();
    }

    /**
     * 將多筆byte[] 合併成一筆byte[]
     */
    public static byte[] mergeByteArray(byte[]... t) {

        // The first pass sizes the result and the second copies each array at a running offset. No
        // arguments give an empty array, and a null element throws NullPointerException.
        int len = 0;
        for (byte[] a : t) {
            len += a.length;
        }

        byte[] rslt = new byte[len];

        int idx = 0;

        for (byte[] a : t) {
            System.arraycopy(a, 0, rslt, idx, a.length);
            idx += a.length;
        }

        return rslt;
    }

    // --------------------------------------where condition string
    // encryption/decryption---------------------------------//
    private static String compareIndex = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefhgijklmnopqrstuvwxyz";

    /**
     * n1 and n2 pick the substitution alphabets. For a round trip, each key string needs distinct
     * characters, all taken from compareIndex, and at least as many as compareIndex holds.
     */
    private static final String key[] = {
            "KEY_PLACEHOLDER_0",
            "KEY_PLACEHOLDER_1",
            "KEY_PLACEHOLDER_2",
            "KEY_PLACEHOLDER_3",
            "KEY_PLACEHOLDER_4" };

    /**
     * Even positions map through key[n1] shifted by n3, and odd positions through key[n2] shifted
     * by n4. Chars not in compareIndex are copied as they are. Because SecureRandom picks the
     * parameters, the same input gives different outputs.
     */
    public static String getIptStringEncoding(String orgStr) throws Exception {

        if (orgStr == null || orgStr.trim().length() == 0) {
            throw new Exception("輸入字串 :「" + orgStr + "」，不可為NULL或空字串");
        }

        SecureRandom r = new SecureRandom();
        // Reducing modulo 9 keeps each parameter to one digit, so the five digits appended at the
        // end can be read back one by one. A one-char input always gets n5 = 0.
        int n1 = (r.nextInt(key.length)) % 9;
        int n2 = (r.nextInt(key.length)) % 9;
        int n3 = (r.nextInt(key[n1].length())) % 9;
        int n4 = (r.nextInt(key[n2].length())) % 9;
        int n5 = (r.nextInt(orgStr.length())) % 9;

        char[] orgChar = orgStr.toCharArray();

        String bkStr = "";

        for (int i = 0; i < orgChar.length; i++) {

            int idx = compareIndex.indexOf(String.valueOf(orgChar[i]));

            if (idx == -1) {
                bkStr = bkStr.concat(String.valueOf(orgStr.charAt(i)));
            } else if (i % 2 == 0) {
                idx = (idx + n3) % key[n1].length();
                bkStr = bkStr.concat(key[n1].substring(idx, idx + 1));
            } else {
                idx = (idx + n4) % key[n2].length();
                bkStr = bkStr.concat(key[n2].substring(idx, idx + 1));
            }
        }

        // 每隔 n5 個字元抽出移至字串尾端
        String temp_str = "";
        String finalStr = "";
        for (int i = 0; i < bkStr.length(); i++) {
            // Chars at positions divisible by n5, including position 0, are moved to the end. For
            // example, "abcdef" with n5 = 2 becomes "bdf" + "ace" = "bdface".
            if (n5 == 0 || i % n5 != 0) {
                finalStr = finalStr.concat(String.valueOf(bkStr.charAt(i)));
            } else {
                temp_str = temp_str.concat(String.valueOf(bkStr.charAt(i)));
            }
        }

        return finalStr.concat(temp_str).concat(Integer.toString(n1))
                .concat(Integer.toString(n2)).concat(Integer.toString(n3))
                .concat(Integer.toString(n4)).concat(Integer.toString(n5));
    }

    /**
     * Reads the five trailing digits, undoes the move to the end, and then reverses the
     * substitution for each position.
     */
    public static String getIptStringDecoding(String orgStr) throws Exception {

        if (orgStr == null || orgStr.trim().length() <= 5) {
            throw new Exception("輸入字串 :「" + orgStr + "」，不可為NULL或格式不符合");
        }

        if (!isNumber(orgStr.substring(orgStr.length() - 5))) {
            throw new Exception("輸入字串 :「" + orgStr + "」，格式不符合");
        }

        int srcLen = 0;
        int desLen = 0;
        int len = 0;
        char[] orgChar = null;
        String bkStr = "";

        String paramDigits = orgStr.substring(orgStr.length() - 5);

        int n1 = Integer.parseInt(paramDigits.substring(0, 1));
        int n2 = Integer.parseInt(paramDigits.substring(1, 2));
        int n3 = Integer.parseInt(paramDigits.substring(2, 3));
        int n4 = Integer.parseInt(paramDigits.substring(3, 4));

        int n5 = Integer.parseInt(paramDigits.substring(4, 5));

        orgStr = orgStr.substring(0, orgStr.length() - 5);

        // Only n1 and n2 are range-checked, because they index key. n3 and n4 are used only as
        // shifts.
        if (n1 >= key.length || n2 >= key.length) {
            throw new Exception("請輸入有效字串");
        }

        if (n5 == 0) {
            bkStr = orgStr;
        } else {

            // len is the number of chars that stayed in place: L minus ceil(L/n5). For L = 6 and
            // n5 = 2 it is 3, so "bdface" splits into "bdf" and the moved part "ace".
            len = orgStr.length()
                    - (orgStr.length() / n5)
                    - (orgStr.length() % n5 == 0 ? 0 : 1);

            String temp_str = orgStr.substring(len);

            // Positions divisible by n5 are taken from the moved part in order, and the others
            // from the kept part, which restores "abcdef".
            for (int i = 0; i < orgStr.length(); i++) {
                if (i % n5 != 0) {
                    bkStr = bkStr.concat(orgStr.substring(desLen, desLen + 1));
                    desLen++;
                } else {
                    bkStr = bkStr.concat(temp_str.substring(srcLen, srcLen + 1));
                    srcLen++;
                }
            }
        }

        orgChar = bkStr.toCharArray();

        bkStr = "";

        for (int i = 0; i < orgChar.length; i++) {

            int idx = compareIndex.indexOf(String.valueOf(orgChar[i]));

            if (idx == -1) {
                bkStr = bkStr.concat(String.valueOf(orgChar[i]));
            } else if (i % 2 == 0) {
                // Adding the key length before subtracting n3 keeps the value non-negative, e.g.
                // index 1 with n3 = 5 and length 62 gives (1+62-5)%62 = 58.
                idx = (key[n1].indexOf(orgChar[i]) + (key[n1].length()) - n3)
                        % (key[n1].length());
                bkStr = bkStr.concat(compareIndex.substring(idx, idx + 1));
            } else {
                idx = (key[n2].indexOf(orgChar[i]) + (key[n2].length()) - n4)
                        % (key[n1].length());
                bkStr = bkStr.concat(compareIndex.substring(idx, idx + 1));
            }
        }

        return bkStr;
    }

    /**
     * 全型字
     */
    public static String toChineseFullChar(String s, int length) {

        // Null becomes "", which is then padded to length bytes. Input that is too long makes
        // apdSpltR return null, and toCharArray then throws NullPointerException.
        if (s == null) {
            s = "";
        }

        s = StringUtil.apdSpltR(length, s, " ");

        char[] ca = s.toCharArray();

        for (int i = 0; i < ca.length; i++) {
            try {
                // ASCII chars up to 128 become full-width. Space becomes U+3000, several
                // punctuation marks get fixed substitutes, and the rest are shifted by 65248, e.g.
                // 'A' (65) -> U+FF21.
                if (ca[i] <= 128) {
                    if (ca[i] == ' ') {
                        ca[i] = 12288;
                    } else if (ca[i] == '"') {
                        ca[i] = '”';
                    } else if (ca[i] == '\'') {
                        ca[i] = '、';
                    } else if (ca[i] == '^') {
                        ca[i] = '\ufe3f';
                    } else if (ca[i] == '`') {
                        ca[i] = '‘';
                    }

                    else {
                        ca[i] += 65248;
                    }
                }
                // Anything that is still a single byte in the default charset is replaced by
                // U+3000. Chars that fail to encode get U+3000 too.
                if (Character.toString(ca[i]).getBytes().length == 1) {
                    ca[i] = 12288;
                }
            } catch (Exception ex) {
                ca[i] = 12288;
            }
        }

        return new String(String.valueOf(ca).getBytes(Charset.forName("MS950")), 0, length, Charset.forName("MS950"));
    }

    /**
     * Parses the first four characters as an int and returns a one-letter code for the range they
     * fall in, or "" when none matches. Fewer than four characters, or non-digits, throw an
     * exception.
     */
    public static String getCardBrand(String cardNo) {
        String result = "";
        int partCardNo = Integer.parseInt(cardNo.substring(0, 4));
        if ((partCardNo == 2131) || (partCardNo >= 4000 && partCardNo <= 4999)) {

            // VISA卡
            result = "V";
        } else if ((partCardNo >= 5100 && partCardNo <= 5599)
                || (partCardNo >= 2221 && partCardNo <= 2720)) {

            // MASTER卡
            result = "M";
        } else if (partCardNo >= 3528 && partCardNo <= 3589) {

            // JCB卡
            result = "J";
        }
        return result;
    }

}
