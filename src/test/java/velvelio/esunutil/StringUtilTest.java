/*
 * Fixes StringUtil by example: byte-counted padding, AS400 strings with space-wrapped Chinese
 * runs, S9 numbers whose last character carries the sign, full-width trimming, card check digits
 * and brands, the ID encoding round trip, where-condition encoding and full-width conversion.
 */
package velvelio.esunutil;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void padsLeftAndRightByBytes() {
		assertEquals("00012", StringUtil.apdSpltL(5, "12", "0"));
		// The fill is repeated and cut to fit: a + xy + xy + x reaches 6.
		assertEquals("axyxyx", StringUtil.apdSpltR(6, "a", "xy"));
		// Left padding puts the repeated fill before the text: xy, xy, then a gives 5.
		assertEquals("xyxya", StringUtil.apdSpltL(5, "a", "xy"));
		// a fill character longer than the room left is replaced by spaces
		assertEquals("a  ", StringUtil.apdSpltR(3, "a", "中"));
		// Text that is already longer than the width gives null.
		assertNull(StringUtil.apdSpltR(2, "abc", " "));
	}

	@Test
	void buildsAS400Strings() throws Exception {
		// Each run of Chinese characters is wrapped in one space on each side, and ASCII is left
		// as it is.
		assertEquals(" 中 A", StringUtil.getAS400StringWithSpace0e0f("中A"));
		assertEquals(" 中 ", StringUtil.getAS400StringWithSpace0e0f("中"));
		assertEquals("AB  ", StringUtil.getAS400String("AB", 4));
		// The width is taken from the default charset's bytes for " 中 ", so the test holds on any
		// platform. The result is the character followed by one space.
		assertEquals("中 ", StringUtil.getAS400String("中", " 中 ".getBytes().length + 1));
		assertThrows(Exception.class, () -> StringUtil.getAS400String("ABCDE", 4));
		// Two bytes cannot hold the Chinese character together with its wrapping, so the call
		// throws.
		assertThrows(Exception.class, () -> StringUtil.getAS400String("中", 2));
	}

	@Test
	void convertsS9Numbers() {
		assertEquals(123, StringUtil.getS9Int("123"));
		// The final J makes the value negative with last digit 1, so 12J gives -121.
		assertEquals(-121, StringUtil.getS9Int("12J"));
		// Two implied decimals: 123M gives -1234, which is -12.34.
		assertEquals(-12.34, StringUtil.getS9Double("123M", 2));
		// 1230 with two decimals gives 12.30, a positive value because the last character is a
		// plain digit.
		assertEquals(12.3, StringUtil.getS9Double("1230", 2));
		assertEquals("01234", StringUtil.getS9String(12.34, 5, 2));
		// -12.34 with 5 digits and 2 decimals becomes 01234, and its last digit 4 is replaced by
		// the negative sign letter M.
		assertEquals("0123M", StringUtil.getS9String(-12.34, 5, 2));
		// -1.0 with one decimal gives 00010, and its final 0 is written as } to carry the sign.
		assertEquals("0001}", StringUtil.getS9String(-1.0, 5, 1));
	}

	@Test
	void trimsFullWidthSpacesAndCharacters() {
		// Ideographic (U+3000) and ASCII spaces are both stripped from both ends, and the inner
		// space stays.
		assertEquals("a b", StringUtil.getChineseTrim("　　a b　 "));
		// The text is trimmed to ab, then padded on the right with * to 4 characters.
		assertEquals("ab**", StringUtil.getChineseTrim(" ab　", 4, "*"));
		// Only the leading and trailing zeros go; a string of nothing but that character becomes
		// empty.
		assertEquals("12", StringUtil.getCharacterTrim("0012000", '0'));
		assertEquals("", StringUtil.getCharacterTrim("000", '0'));
	}

	@Test
	void checksCardNumbers() {
		// 3566182618000018 gives 8, which matches its own last digit. A 15-digit input gives null.
		assertEquals("8", StringUtil.getCanoCheckSum("3566182618000018", false));
		assertEquals("0", StringUtil.getCanoCheckSum("1234567890123456", true));
		assertNull(StringUtil.getCanoCheckSum("411111111111111", false));
		assertTrue(StringUtil.verifyCardNumberFormat("4111111111111111"));
		// Changing only the last digit makes the check fail, and null is rejected rather than
		// throwing.
		assertFalse(StringUtil.verifyCardNumberFormat("4111111111111112"));
		assertFalse(StringUtil.verifyCardNumberFormat(null));
		assertEquals("V", StringUtil.getCardBrand("4111111111111111"));
		// 2221 prefixes count as M. A number with no matching prefix, such as 6011…, gives an
		// empty string.
		assertEquals("M", StringUtil.getCardBrand("2221001234567890"));
		assertEquals("J", StringUtil.getCardBrand("3566182618000018"));
		assertEquals("", StringUtil.getCardBrand("6011000000000004"));
		assertTrue(StringUtil.isNumber("-12"));
		// A minus sign is accepted only at the start.
		assertFalse(StringUtil.isNumber("1-2"));
	}

	@Test
	void encodesIDs() {
		// The input is trimmed and upper-cased before encoding, so " z123456789 " decodes to
		// Z123456789. A 9-character ID gives null.
		assertEquals("Z123456789", StringUtil.decryptID(StringUtil.encryptID(" z123456789 ")));
		assertNull(StringUtil.encryptID("Z12345678"));
	}

	@Test
	void encodesWhereConditions() throws Exception {
		String condition = "#-=+/*(%)";
		String encoded = StringUtil.getIptStringEncoding(condition);
		// The encoded form ends with five digits.
		assertTrue(StringUtil.isNumber(encoded.substring(encoded.length() - 5)));
		assertEquals(condition, StringUtil.getIptStringDecoding(encoded));
		assertThrows(Exception.class, () -> StringUtil.getIptStringEncoding(" "));
		// Too short, non-digit and out-of-range trailers are all rejected with an exception.
		assertThrows(Exception.class, () -> StringUtil.getIptStringDecoding("12345"));
		assertThrows(Exception.class, () -> StringUtil.getIptStringDecoding("abc1x345"));
		assertThrows(Exception.class, () -> StringUtil.getIptStringDecoding("abc90000"));
	}

	@Test
	void convertsToFullWidthText() {
		assertEquals("ＡＢ", StringUtil.toChineseFullChar("AB", 4));
		// Each full-width character counts as 2 of the 8 bytes, so 中Ａ is padded with two
		// full-width spaces.
		assertEquals("中Ａ　　", StringUtil.toChineseFullChar("中A", 8));
		// A double quote becomes ” and an apostrophe becomes 、.
		assertEquals("”、", StringUtil.toChineseFullChar("\"'", 4));
	}
}
