/*
 * Runs SDK work on one background HandlerThread. getInstance lazily creates the singleton, and
 * start creates the thread and its Handler only once. The static post and postDelayed methods
 * queue Runnables onto that Handler under a shared lock and throw until start has run or after
 * destory. start and destory use different locks (the instance versus sync).
 */
package com.galrodex.dodsdk.api;

import android.os.Handler;
import android.os.HandlerThread;

import com.galrodex.dodsdk.util.DodSdkLogger;

import java.util.Random;

/** 
 * 
 *	<p>需要先初始化，负责在后台线程中执行SDK的接口调用</p> 
 *
 */
public class DodSdkEngine {
	
	/**
	 * Counts start attempts since the last reset. The task posted by start resets it to 0 on the
	 * background thread.
	 */
	private volatile int count = 0;
	private static DodSdkEngine dodSdkEngine = null;
	
	private static HandlerThread ht = null;
	/**
	 * Used only in log lines.
	 */
	private static volatile long total = 0;
	private static volatile long total2 = 0;
	
	/**
	 * Null before start and after destory; DodSDKApi.checkInit tests it.
	 */
	private static Handler dodApiHandler = null;
	//得到随机数
	private static Random random = new Random();
	private static byte[] sync = new byte[0];
	
	private DodSdkEngine() {
		DodSdkLogger.i("DodSdk", "This is DodSdkEngine");
	}
	
	public static DodSdkEngine getInstance() {
		
		synchronized(sync) {
			if(dodSdkEngine == null) {
				DodSdkLogger.i("DodSdk", "dodSdkEngine is null");
				dodSdkEngine = new DodSdkEngine();
			}
		}
		DodSdkLogger.i("DodSdk", "dodSdkEngine is ok");
		return dodSdkEngine;
	}
	
	public synchronized Handler start() {
		count ++;
		try {
			// Later start calls reuse the thread and handler instead of creating new ones.
			if(ht == null) {
				ht = new HandlerThread("api_call_thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
				ht.start();
			}
			
			if(dodApiHandler == null) {
				dodApiHandler = new Handler(ht.getLooper());
			}
			
			
			dodApiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					DodSdkLogger.i("DodSdk", "count:->" + count);
					count = 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the thread and handler are cleared and start recurses. count grows by
			// one per attempt and is reset only by the posted task or just before exit, so the
			// eleventh consecutive failure (count 11) ends the process with System.exit(0).
			this.destory();
			//防止无限递归Dod SDK的Thread启动导致的异常
			if(count > 10) {
				DodSdkLogger.i("DodSdk", "DodSdkEngine is over!");
				count = 0;
				System.exit(0);
			}
			this.start();
		}
		
		
		return dodApiHandler;
	}
	
	/**
	 * The finally block nulls both fields even if quit throws. Looper.quit drops queued tasks, so
	 * pending work is lost.
	 */
	public void destory() {
		synchronized(sync) {
			try {
				if(dodApiHandler != null) {
					dodApiHandler.getLooper().quit();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				dodApiHandler = null;
				ht = null;
			}
		}
	}
	
	public static Handler getDodApiHandler() {	
		return dodApiHandler;
	}
	
	public static void post(final Runnable r) {		
		synchronized(sync) {
			// Post-increment, so the first call logs 0.
			DodSdkLogger.d("DodSdk", "DodSdkEngine post was invoked totally:" + (total ++));
			
			if(dodApiHandler == null) throw new RuntimeException("dodApiHandler should not be null!");
			
			dodApiHandler.post(r);
		}
	}
	
	public static void postDelayed(final Runnable r, long delayMillis) {
		synchronized(sync) {
			DodSdkLogger.d("DodSdk", "DodSdkEngine postDelayed was invoked totally:" + (total2 ++));
			
			if(dodApiHandler == null) throw new RuntimeException("dodApiHandler should not be null!");
			
			
			// i and j each range from 1 to 10, which multiplies the delay by 1 to 100. For
			// example, delayMillis 200 with i=3 and j=4 gives 2400 ms.
			int i = random.nextInt(10) + 1;
			int j = random.nextInt(10) + 1;
			DodSdkLogger.d("DodSdk", "radomNumb:" + i);
			DodSdkLogger.d("DodSdk", "radomNumb:" + j);
			
			dodApiHandler.postDelayed(r, i * j * delayMillis);
		}
	}
	
}
