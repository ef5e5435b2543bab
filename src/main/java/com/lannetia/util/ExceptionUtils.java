/*
 * Follows an exception chain to its last link, through getCause for a Throwable or
 * getNextException for an SQLException; an exception with no next link is returned as it is.
 */
package com.lannetia.util;

import java.sql.SQLException;

public class ExceptionUtils
{
	public static Throwable
		getCause(
			Throwable t)
	{
		while (t.getCause() != null)
		{
			t = t.getCause();
		}

		return t;
	}

	public static Throwable
		getCause(
			SQLException e)
	{
		while (e.getNextException() != null)
		{
			e = e.getNextException();
		}

		return e;
	}
}
