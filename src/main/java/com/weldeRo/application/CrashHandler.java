/*
 * Singleton that, once init has run, is the process's default uncaught-exception handler. It logs
 * each uncaught exception with the thread and package name, then passes it on to the handler that
 * was installed before.
 */
package com.weldeRo.application;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the app's tag, then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// On a repeat call, this check keeps the handler from recording itself as its own
		// predecessor, which would make it forward to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + mContext.getPackageName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
