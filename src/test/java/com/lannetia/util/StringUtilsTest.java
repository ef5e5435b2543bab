package com.lannetia.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class StringUtilsTest
{
	@Test
	public void characterAcrossTheReadBufferIsKept() throws Exception
	{
		// the two UTF-8 bytes of the last character are bytes 4096 and 4097
		String text = "a".repeat(4095) + "é";

		assertEquals(text, StringUtils.toString(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8"));
	}
}
