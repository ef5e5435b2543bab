/*
 * Receives each task's value, or the exception from a failed task.
 */
package com.lannetia.concurrent;

public interface ConcurrentResultHandler< T >
{
    public void handleResult(T result) throws Exception;
    public void handleException(Exception e);
}
