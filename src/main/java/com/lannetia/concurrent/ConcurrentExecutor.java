/*
 * Runs submitted callables on a fixed thread pool and hands each outcome, in completion order, to
 * one result handler from a single monitor thread. submit counts a task and queues it on the
 * completion service. start launches the monitor loop, which takes finished futures and forwards
 * their values or exceptions. stop sets the stopping flag, interrupts the monitor and lets the
 * pool finish queued work. Tasks submitted before start wait in the completion queue until the
 * loop runs.
 */
package com.lannetia.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConcurrentExecutor<T>
{
	private final   ExecutorService		monitor;
	private final   ExecutorService		executor;
	private final   CompletionService< T >	completionService;
	/**
	 * Counts tasks submitted but not yet taken; after stop, the monitor keeps looping until this
	 * reaches zero.
	 */
	private final   AtomicInteger	    taskCount = new AtomicInteger();

	private final   String                  name;
	private final   ConcurrentResultHandler< T >	resultHandler;

	private         volatile boolean        stopping  = false;

	static final private    Logger          LOG = LoggerFactory.getLogger(ConcurrentExecutor.class);


	public ConcurrentExecutor(
		String                          name,
		ConcurrentResultHandler< T >    resultHandler)
	{
		// The default pool size is five threads.
		this(name, resultHandler, 5);
	}

	public ConcurrentExecutor(
		String                          name,
		ConcurrentResultHandler< T >    resultHandler,
		int                             poolSize)
	{
		this.name = name;

		this.monitor            = Executors.newSingleThreadExecutor();
		this.executor           = Executors.newFixedThreadPool(poolSize);
		this.completionService  = new ExecutorCompletionService< T >(this.executor);
		this.resultHandler      = resultHandler;
	}

	public Future< T > submit(
		Callable< T > callable) 
	{
		this.taskCount.incrementAndGet();

		return this.completionService.submit(callable);
	}

	public < V extends ConcurrentExecutor< T > > V start()
	{
		LOG.debug("Starting ConcurrentExecutor " + name);

		this.monitor.submit(
			new Callable< Void >()
			{
				public Void call() 
				{
					// After stop the loop keeps taking until every counted task has been
					// collected; the interrupt from stop surfaces as an InterruptedException from
					// take().
					while (!stopping || taskCount.get() > 0)
					{
						try
						{
							T result = completionService.take().get();

							if (resultHandler != null)
							{
								resultHandler.handleResult(result);
							}

							taskCount.decrementAndGet();
						}
						catch (InterruptedException e)
						{
							if (resultHandler != null && !stopping)
							{
								resultHandler.handleException(e);
							}
						}
						catch (Exception e)
						{
							if (resultHandler != null)
							{
								resultHandler.handleException(e);
							}

							// A failed task (ExecutionException) or a handler that throws still
							// counts as collected.
							taskCount.decrementAndGet();
						}
					}

					return null;
				}
			}
		);

		return (V) this;
	}

	public void stop()
	{
		LOG.debug("Stopping ConcurrentExecutor " + name);

		this.stopping = true;

		this.monitor.shutdownNow();
		this.executor.shutdown();
	}

	public AtomicInteger getTaskCount()
	{
		return this.taskCount;
	}
}
