/*
 * Builds a request body both ways BaseAPI offers, from Cyrillic letters and an emoji, then reads
 * each back with EntityUtils: the JSON must come out unchanged.
 */
package com.talvevia.seven.tba.api;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class BaseAPITest {

	@Test
	public void requestBodiesKeepTextOutsideLatin1() throws Exception {
		assertEquals("{\"name\":\"Зоя 🎉\"}",
				EntityUtils.toString(new BaseAPI().new ParamsBuilder("name", "Зоя 🎉").build()));

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", "Зоя 🎉");
		assertEquals("{\"name\":\"Зоя 🎉\"}", EntityUtils.toString(BaseAPI.entityForHashMap(data)));
	}
}
