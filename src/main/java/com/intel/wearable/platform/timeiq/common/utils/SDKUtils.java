package com.intel.wearable.platform.timeiq.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SDKUtils
{
	private static ExecutorService multiExecutor;
	private static ExecutorService singleExecutor;
	private static ScheduledThreadPoolExecutor scheduledExecutor;

	static
	{
		// Tasks on the 10-thread pool may run concurrently and in any order. The single-thread
		// executor runs its tasks one at a time in submission order.
		multiExecutor = Executors.newFixedThreadPool(10);
		singleExecutor = Executors.newSingleThreadExecutor();
		// One scheduler thread means delayed tasks, such as the persistence flush, never run
		// concurrently with each other.
		scheduledExecutor = new ScheduledThreadPoolExecutor(1);
	}

	public static void submit(Runnable task)
	{
		multiExecutor.submit(task);
	}

	public static <T> Future submit(Callable<T> task)
	{
		return multiExecutor.submit(task);
	}

	public static void submitToSingleThread(Runnable task)
	{
		singleExecutor.submit(task);
	}

	public static <T> Future submitToSingleThread(Callable<T> task)
	{
		return singleExecutor.submit(task);
	}

	public static ScheduledFuture submitScheduled(Runnable task, long delay)
	{
		return scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public static ScheduledFuture submitScheduled(Callable task, long delay)
	{
		return scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public static synchronized boolean waitForAllThreads()
	{
		return waitForAllThreads(false);
	}

	/**
	 * Sleeps briefly so previously scheduled tasks get created,
	 * then waits till all threads finished their tasks and recreates the executors
	 * @param isLongWait true for a longer initial sleep
	 * @return true if all executors terminated in time
	 */
	public static synchronized boolean waitForAllThreads(boolean isLongWait)
	{
		long millis = (isLongWait)? 500 :100;

		try
		{
			// The sleep lets tasks that submit further tasks enqueue them before shutdown stops
			// new submissions.
			Thread.sleep(millis);
			boolean result = true;
			singleExecutor.shutdown();             // Disable new tasks from being submitted
			multiExecutor.shutdown();              // Disable new tasks from being submitted
			// By default, delayed tasks already scheduled still run after shutdown, so a pending
			// persistence flush completes first.
			scheduledExecutor.shutdown();          // Disable new tasks from being submitted

			// await termination
			result &= singleExecutor.awaitTermination(10, TimeUnit.SECONDS);
			result &= multiExecutor.awaitTermination(10, TimeUnit.SECONDS);
			result &= scheduledExecutor.awaitTermination(10, TimeUnit.SECONDS);

			// recreate executors
			multiExecutor = Executors.newFixedThreadPool(10);
			singleExecutor = Executors.newSingleThreadExecutor();
			scheduledExecutor = new ScheduledThreadPoolExecutor(1);

			return result;
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

    public static boolean equalsWithNullCheck(Object a, Object b) {
        // Two nulls are equal. A single null is never equal to anything.
        return (a == null && b == null) || (a != null && b != null && a.equals(b));
    }
}
