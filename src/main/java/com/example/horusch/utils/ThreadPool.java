/*
 * Runs submitted tasks on one lazily made pool of five threads shared by the process; tasks beyond
 * five wait in the queue.
 */
package com.example.horusch.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池（单例）：网络请求和文件操作都放到这里执行。
 */
public class ThreadPool {
	private static final int POOL_SIZE = 5;
	/**
	 * volatile so the double-checked lock in getInstance hands other threads a fully built pool.
	 */
	private static volatile ThreadPool instance;
	private ExecutorService executor;

	private ThreadPool() {
		executor = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadPool getInstance() {
		if (instance == null) {
			synchronized (ThreadPool.class) {
				if (instance == null) {
					instance = new ThreadPool();
				}
			}
		}
		return instance;
	}

	public void execute(Runnable r) {
		executor.execute(r);
	}
}
