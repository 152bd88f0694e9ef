/*
 * Keeps a static handle to the running Application object: the static initializer creates a
 * placeholder, and onCreate swaps in the system-created instance before running three empty setup
 * hooks in order.
 */
package com.minetro.blefinder.base;

import android.app.Application;

public class MyApplication extends Application {

	/**
	 * AppContext
	 */
	public static volatile MyApplication instance = new MyApplication();

	/**
	 * 全局对象实例<br>
	 * 修改添加同步锁
	 */
	public static MyApplication getInstance() {
		synchronized (MyApplication.class) {
			return instance;
		}
	}
	/**
	 * 初始化是否完成
	 */
	public volatile boolean ready = false;

	/**
	 * 初始化是否完成
	 */
	public boolean isReady() {
		return ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on, getInstance returns the system-created object rather than the placeholder.
		instance = this;

		initSettings();

		initNetwork();

		initAnalytics();

	}

	public final void initAnalytics() {

	}

	public final void initNetwork() {
	}

	public final void initSettings() {
	}

}
