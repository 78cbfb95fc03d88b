/*
 * One shared cached pool: each submitted task starts at once, reusing idle threads.
 */
package com.ixvator.ad.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 在后台发送统计数据的线程池
 */
class AdTaskExecutor {

	static final Executor executor = Executors.newCachedThreadPool();

	private AdTaskExecutor() {
		
	}
}
