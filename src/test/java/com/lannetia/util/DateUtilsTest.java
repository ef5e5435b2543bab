/*
 * Checks DateUtils in UTC, in a named zone and in the default zone; setUp pins the default zone to
 * New York and tearDown restores it, so other tests keep the JVM's own zone.
 */
package com.lannetia.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest
{
	private TimeZone defaultZone;

	@Before
	public void setUp()
	{
		defaultZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void tearDown()
	{
		TimeZone.setDefault(defaultZone);
	}

	@Test
	public void utcAndDefaultZoneFormatsKeepTheirZones() throws Exception
	{
		assertEquals("1970-01-01T00:00:00Z", DateUtils.formatUTC(new Date(0)));
		assertEquals(0L, DateUtils.parseUTC("1970-01-01T00:00:00Z").getTime());

		assertEquals("09:00", DateUtils.format(new Date(0), "HH:mm", "Asia/Tokyo"));
		// Epoch 0 in New York (UTC-5 in winter) is 19:00 on 31 December 1969, and the parse below
		// maps that back to 0.
		assertEquals("19:00", DateUtils.format(new Date(0), "HH:mm"));
		assertEquals(0L, DateUtils.parse("19:00 1969-12-31", "HH:mm yyyy-MM-dd").getTime());
	}
}
