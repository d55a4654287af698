/*
 * Shared thread pools: a fixed pool of five threads and an unbounded cached pool.
 */
package com.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceManager {

	public static ExecutorService fixedExecutorService = Executors.newFixedThreadPool(5);
	public static ExecutorService cachedExecutorService = Executors.newCachedThreadPool();
}
