/*
 * Fixes MaskUtil's behaviour by example: maskData picking a rule from the content and length of
 * its input, the account, phone, address and kept-part helpers, and maskJson masking the named
 * fields, including numeric ones and those inside the listed arrays.
 */
package velvelio.esunutil;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MaskUtilTest {

	@Test
	void maskDataChoosesByContent() {
		assertNull(MaskUtil.maskData(null));
		// A three-character Chinese name keeps its first and last characters, and the middle one
		// becomes the full-width Ｏ.
		assertEquals("王Ｏ明", MaskUtil.maskData("王小明"));
		// Address digits become X one for one (10 becomes XX), and the Chinese floor number
		// becomes Ｏ.
		assertEquals("台北市中山路XX號Ｏ樓", MaskUtil.maskData("台北市中山路10號三樓"));
		assertEquals("AX", MaskUtil.maskData("AB"));
		// Four digits are masked completely. Eight digits keep the first 2 and the last 3, and ten
		// digits keep 4 and 3.
		assertEquals("XXXX", MaskUtil.maskData("1234"));
		assertEquals("12XXX678", MaskUtil.maskData("12345678"));
		assertEquals("0912XXX678", MaskUtil.maskData("0912345678"));
		assertEquals("A123XXX789", MaskUtil.maskData("A123456789"));
		// A 16-digit card keeps its first 4 and last 4 digits and masks the 8 between them.
		assertEquals("4111XXXXXXXX1111", MaskUtil.maskData("4111111111111111"));
		// Nine letters split into thirds: ABC is kept, DEF is masked and GHI is kept.
		assertEquals("ABCXXXGHI", MaskUtil.maskData("ABCDEFGHI"));
	}

	@Test
	void maskHelpersKeepTheirParts() {
		// Fourteen digits keep the first 7, mask the next 4 and keep the last 3.
		assertEquals("1234567XXXX234", MaskUtil.maskAcc("12345678901234"));
		// The area code in parentheses is kept. The number 1234567 then keeps 2, masks 3 and keeps
		// 2.
		assertEquals("(02)12XXX67", MaskUtil.maskPhone("(02)1234567"));
		// Only the house number after the last street name is masked; the lane number 12 is kept.
		assertEquals("中山路12巷大同街X號", MaskUtil.maskAddr("中山路12巷大同街3號"));
		// Keeping 3 plus 2 characters of a 5-character string leaves nothing to mask, and asking
		// for 1 plus 6 characters is more than the length, so both return the input unchanged.
		assertEquals("12345", MaskUtil.getMaskData("12345", 3, 2));
		assertEquals("12345", MaskUtil.getMaskData("12345", 1, 6));
		assertEquals("1234", MaskUtil.maskDataKeep("1234", 2, 2));
	}

	@Test
	void maskJsonMasksFieldsAndEachNamedArray() {
		// cvv and cardNo are JSON numbers, which tests that numeric fields are masked too.
		JSONObject json = new JSONObject("{\"name\":\"王小明\",\"card\":\"4111111111111111\",\"cvv\":123,\"cardNo\":4111111111111111,\"note\":\"ABCDEFGHI\","
				+ "\"list\":[{\"card\":\"5500000000000004\"}],\"more\":[{\"name\":\"李大同\"}]}");
		HashMap<String, Integer> maskMap = new HashMap<String, Integer>();
		maskMap.put("name", MaskUtil.MaskName);
		maskMap.put("card", MaskUtil.MaskCard);
		maskMap.put("cvv", MaskUtil.MaskCVV2);
		maskMap.put("cardNo", MaskUtil.MaskCard);
		maskMap.put("note", MaskUtil.MaskData);
		JSONObject masked = MaskUtil.maskJson(json, maskMap, new ArrayList<String>(Arrays.asList("list", "more")));
		assertEquals("王Ｏ明", masked.getString("name"));
		assertEquals("4111XXXXXXXX1111", masked.getString("card"));
		// The numeric cvv comes back as the string XXX.
		assertEquals("XXX", masked.getString("cvv"));
		assertEquals("4111XXXXXXXX1111", masked.getString("cardNo"));
		assertEquals("ABCXXXGHI", masked.getString("note"));
		assertEquals("5500XXXXXXXX0004", masked.getJSONArray("list").getJSONObject(0).getString("card"));
		assertEquals("李Ｏ同", masked.getJSONArray("more").getJSONObject(0).getString("name"));
		// The input object keeps its original value, so the masking is done on a copy.
		assertEquals("王小明", json.getString("name"));
		// With an empty mask map, the two-argument overload returns the very same object.
		assertSame(json, MaskUtil.maskJson(json, new HashMap<String, Integer>()));
	}
}
