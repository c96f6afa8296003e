package com.gardania.employeetransport.services;

import android.content.Context;
import android.util.Log;

import com.gardania.employeetransport.utilities.LogUtils;

/**
 * Logs a crash, then hands it on to the handler that was the default before this one.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previousHandler;

	public UncaughtExceptionHandler(Context context) {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.errorLog("UncaughtException", Log.getStackTraceString(ex));
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
