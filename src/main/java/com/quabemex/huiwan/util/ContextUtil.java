/*
 * Application subclass that stores itself in a static field on creation, so getInstance returns
 * null before onCreate runs; NetworkUtils and Tools rely on it.
 */
package com.quabemex.huiwan.util;

import android.app.Application;

public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
