/*
 * Turns ConcurrentExecutor into a template where subclasses supply process, handleResult and
 * handleException. queue wraps each value in a Handler that runs process on a pool thread. The
 * outcome reaches handleResult or handleException through ResultHandler on the executor's single
 * monitor thread, so those two callbacks never run at the same time. start must be called before
 * results are delivered.
 */
package com.lannetia.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConcurrentProcessor<V, T> 
{
	private           RequestProcessor      processor;


	public ConcurrentProcessor()
	{
		// Uses the concrete subclass name as the executor name, with the default pool size of
		// five.
		this.processor = new RequestProcessor(getClass().getName());
	}

	public ConcurrentProcessor(String name)
	{
		this.processor = new RequestProcessor(name);
	}

	public ConcurrentProcessor(String name, int poolSize)
	{
		this.processor = new RequestProcessor(name, poolSize);
	}


	public void queue(V value)
	{
		this.processor.submit(new Handler(value));
	}

	public void start()
	{
		this.processor.start();
	}

	public void stop()
	{
		this.processor.stop();
	}

	public AtomicInteger getTaskCount()
	{
		return this.processor.getTaskCount();
	}

	public abstract T process(V value) throws Exception;
	public abstract void handleResult(T result) throws Exception;
	public abstract void handleException(Exception e);


	class RequestProcessor extends ConcurrentExecutor<T>
	{
		public RequestProcessor(String name) 
		{
			super(name, new ResultHandler());
		}

		public RequestProcessor(String name, int poolSize) 
		{
			super(name, new ResultHandler(), poolSize);
		}
    }


    class Handler implements Callable< T > 
    {
        private final V value;

        Handler(V value) 
        {
            this.value = value;
        }

        public T call() throws Exception 
        {
        	// Runs on a pool thread; an exception thrown here reaches handleException.
        	return process(this.value);
        }
    }

    class ResultHandler implements ConcurrentResultHandler<T> 
    {
		@Override
		public void handleResult(T result) throws Exception 
		{
			ConcurrentProcessor.this.handleResult(result);
		}

		@Override
		public void handleException(Exception e) 
		{
			ConcurrentProcessor.this.handleException(e);
		}
	}
}
