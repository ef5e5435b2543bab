/*
 * Date arithmetic, truncation, and pattern-based parsing and formatting on top of Calendar and
 * SimpleDateFormat, in the default time zone unless one is passed. Formatters are cached per
 * pattern in ThreadLocals, so each thread reuses its own instance. Variants that take a time zone
 * set it on that per-thread instance, and getDateFormatter resets the zone on every fetch.
 * startMonth and endMonth give a half-open month range built from trunc and add.
 */
package com.lannetia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DateUtils
{

	public static final String UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private static final long MILLIS_IN_HOUR = 3600000L;
	private static final long MILLIS_IN_DAY  = 86400000L;

	/**
	 * Maps each pattern to a ThreadLocal, giving every thread its own SimpleDateFormat, because
	 * that class is not thread-safe.
	 */
	private static Map<String, ThreadLocal<DateFormat>> formatters =
			Collections.synchronizedMap(new HashMap<String, ThreadLocal<DateFormat>>());



	public static DateFormat getDateFormatter(
			final String dateFormat)
	{
		ThreadLocal<DateFormat> formatter = formatters.get(dateFormat);

		if (formatter == null)
		{
			formatter = new ThreadLocal< DateFormat >() 
			{
				protected DateFormat initialValue() 
				{
					return new SimpleDateFormat(dateFormat);
				}
			};

			formatters.put(dateFormat, formatter);
		}

		DateFormat result = formatter.get();

		// Undoes any zone left behind by an earlier time-zone parse or format on this thread.
		result.setTimeZone(TimeZone.getDefault());

		return result;
	}

	public static Date add(
		Date date,
		int  field,
		int  amount)
	{
		Calendar c = Calendar.getInstance();

		c.setTime(date);
		c.add(field, amount);

		return c.getTime();
	}

	public static Date trunc(
		Date date,
		int  field)
	{
		Calendar result = Calendar.getInstance();

		result.setTime(date);

		// Cases fall through, so each field also clears every finer one. MINUTE turns 10:42:07.123
		// into 10:42:00.000, and MONTH also resets the day, hour, minute, second and millisecond.
		switch (field)
		{
			case Calendar.YEAR:
				result.set(Calendar.MONTH, Calendar.JANUARY);
	
			case Calendar.MONTH:
				result.set(Calendar.DAY_OF_MONTH, 1);
	
			case Calendar.DATE:
				result.set(Calendar.HOUR_OF_DAY, 0);
	
			case Calendar.HOUR:
				result.set(Calendar.MINUTE, 0);
	
			case Calendar.MINUTE:
				result.set(Calendar.SECOND, 0);
	
			case Calendar.SECOND:
				result.set(Calendar.MILLISECOND, 0);
	
				break;
	
			default:
				throw new IllegalArgumentException("Field " + field + " not supported");
		}

		return result.getTime();
	}

	public static Date startMonth()
	{
        return startMonth(Calendar.getInstance().getTime());
	}

	public static Date startMonth(
		Date date)
	{
		return trunc(date, Calendar.MONTH);
	}

	public static Date endMonth()
	{
		return endMonth(Calendar.getInstance().getTime());
	}

	public static Date endMonth(
		Date date)
	{
		// Returns the first instant of the following month, so the range is exclusive at the end.
		return add(startMonth(date), Calendar.MONTH, 1);
	}

	public static boolean isBetween(
		Date date, 
		Date from, 
		Date thru)
	{
		// Both bounds are exclusive: a date equal to from or thru is not between them.
		return date.after(from) && date.before(thru);
	}

	public static long hoursBetween(
		Date d1,
		Date d2)
	{
		// Truncates toward zero: 90 minutes gives 1, and minus 90 minutes gives -1.
		return (d2.getTime() - d1.getTime()) / DateUtils.MILLIS_IN_HOUR;
	}

	public static long daysBetween(
		Date d1,
		Date d2)
	{
		// The extra hour absorbs a short day: a 23-hour span across a clock change gives (23 + 1)
		// / 24 = 1 day instead of 0.
		return (d2.getTime() - d1.getTime() + DateUtils.MILLIS_IN_HOUR) / DateUtils.MILLIS_IN_DAY;
	}

	public static int monthsBetween(
		Date d1,
		Date d2)
	{
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);

		int years  = c2.get(Calendar.YEAR)  - c1.get(Calendar.YEAR);
		int months = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);

		// Counts calendar month boundaries and ignores the day, so going from the last day of one
		// month to the first of the next gives 1.
		return years * 12 + months;
	}

	public static Date parse(
		String date,
		String dateFormat)
	throws
		ParseException
	{
		return getDateFormatter(dateFormat).parse(date);
	}

	public static Date parse(
		String date,
		String dateFormat,
		String timezone)
	throws
		ParseException
	{
		DateFormat formatter =
			getDateFormatter(dateFormat);

		formatter.setTimeZone(TimeZone.getTimeZone(timezone));

		return formatter.parse(date);
	}

	public static Date parseUTC(
		String date)
	throws
		ParseException
	{
		// The pattern's Z is a literal, so the UTC zone is set explicitly for the parse.
		return parse(date, UTC, "UTC");
	}

	public static String format(
		Date   date, 
		String dateFormat)
	{
		return getDateFormatter(dateFormat).format(date);
	}

	public static String format(
		Date   date, 
		String dateFormat,
		String timezone)
	{
		DateFormat formatter =
			getDateFormatter(dateFormat);

		formatter.setTimeZone(TimeZone.getTimeZone(timezone));

		return formatter.format(date);
	}

	public static String formatUTC(
		Date   date)
	{
		return format(date, UTC, "UTC");
	}

}
