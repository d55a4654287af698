package com.tools;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

	@Test
	public void replaceWhiteSpaces() throws Exception {
		assertEquals("<v><c>2</c><n>1.1</n><u>修复 问题</u></v>",
				CommonTools.replaceWhiteSpaces("\n<v>\r\n\t<c>2</c>\n  <n>1.1</n> <u>修复 问题</u>\n</v>\n"));
		assertEquals("", CommonTools.replaceWhiteSpaces(" \t \n "));
		assertEquals("a b", CommonTools.replaceWhiteSpaces("  a b "));
		JSONObject json = new JSONObject(CommonTools.replaceWhiteSpaces("{\n  \"name\": \"a b\",\n  \"id\": 1\n}\n"));
		assertEquals("a b", json.getString("name"));
	}

	@Test
	public void md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTools.getMD5Str("abc"));
	}
}
