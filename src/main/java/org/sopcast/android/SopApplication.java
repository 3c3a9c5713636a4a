/*
 * Stores the running Application so static helpers can reach a Context; getAppContext fails before
 * onCreate has run.
 */
package org.sopcast.android;

import android.app.Application;
import android.content.Context;

// SopApplication.java 应用
public class SopApplication extends Application {
	public static SopApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}
}
