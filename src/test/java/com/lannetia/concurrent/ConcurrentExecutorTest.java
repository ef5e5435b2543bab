/*
 * Exercises ConcurrentExecutor and ConcurrentProcessor with one trivial task. Stopping must end
 * the thread that delivers results. With a null result handler, the pending-task count must reach
 * zero and stay there. A processor made with the no-argument constructor must still run what is
 * queued.
 */
package com.lannetia.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConcurrentExecutorTest
{
	/**
	 * A shared task that returns "done" at once, so each test waits only on the executor's own
	 * threads.
	 */
	private static final Callable< String > TASK = new Callable< String >()
	{
		public String call()
		{
			return "done";
		}
	};

	@Test
	public void stopEndsTheMonitorThread() throws Exception
	{
		final Thread[]          monitor = new Thread[1];
		final CountDownLatch    handled = new CountDownLatch(1);

		ConcurrentExecutor< String > executor = new ConcurrentExecutor< String >("test",
			new ConcurrentResultHandler< String >()
			{
				public void handleResult(String result)
				{
					// Records the thread that delivers results, which stop() is expected to end.
					monitor[0] = Thread.currentThread();
					handled.countDown();
				}

				public void handleException(Exception e)
				{
				}
			}).start();

		executor.submit(TASK);
		assertTrue(handled.await(2, TimeUnit.SECONDS));

		// stop with no task pending, once the monitor waits for the next result
		while (monitor[0].getState() != Thread.State.WAITING)
		{
			// Polls until that thread is WAITING, so stop() arrives while it is blocked for the
			// next result rather than in the middle of a delivery.
			Thread.sleep(10);
		}
		executor.stop();
		monitor[0].join(2000);
		assertFalse("monitor thread still running after stop()", monitor[0].isAlive());
	}

	@Test
	public void nullResultHandlerCountsEachTaskOnce() throws Exception
	{
		ConcurrentExecutor< String > executor = new ConcurrentExecutor< String >("test", null).start();

		executor.submit(TASK).get();

		long deadline = System.currentTimeMillis() + 2000;
		while (executor.getTaskCount().get() != 0 && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(10);
		}
		// A further pause catches a second decrement that would take the count below zero after it
		// first reached it.
		Thread.sleep(50);
		assertEquals(0, executor.getTaskCount().get());

		executor.stop();
	}

	@Test
	public void processorBuiltWithoutANameRunsItsTasks() throws Exception
	{
		final CountDownLatch    handled = new CountDownLatch(1);

		ConcurrentProcessor< String, String > upper = new ConcurrentProcessor< String, String >()
		{
			public String process(String value)
			{
				return value.toUpperCase();
			}

			public void handleResult(String result)
			{
				handled.countDown();
			}

			public void handleException(Exception e)
			{
			}
		};

		upper.start();
		upper.queue("news");
		// The processor turns "news" into "NEWS", but the test checks only that some result
		// reaches handleResult within 2 s.
		assertTrue(handled.await(2, TimeUnit.SECONDS));
		upper.stop();
	}
}
