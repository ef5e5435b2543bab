/*
 * Checks that Codec.encodeMD5 stays correct under concurrent use: four identical tasks each hash
 * "abc" 200000 times and compare against a reference hash computed first, so any mismatch fails
 * the test.
 */
package com.lannetia.util;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class CodecTest
{
	@Test
	public void md5OnSeveralThreadsAtOnceGivesEachTheRightHash() throws Exception
	{
		final String expected = Codec.encodeMD5("abc");
		Callable< Boolean > hashes = () ->
		{
			for (int i = 0; i < 200000; i++)
			{
				if (!expected.equals(Codec.encodeMD5("abc")))
				{
					return false;
				}
			}
			return true;
		};

		ExecutorService pool = Executors.newFixedThreadPool(4);
		// invokeAll waits for all four tasks, so every Future is already done when it is read
		// below.
		List< Future< Boolean > > results = pool.invokeAll(Collections.nCopies(4, hashes));
		pool.shutdown();
		for (Future< Boolean > result : results)
		{
			assertTrue(result.get());
		}
	}
}
