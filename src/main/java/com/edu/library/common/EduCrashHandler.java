/*
 * Installs itself as the default handler for uncaught exceptions. For each crash it appends a
 * timestamp, the thread name and the stack trace to crash.log, then passes the exception to the
 * handler installed before it. init must run before a crash, or mContext is unset.
 */
package com.edu.library.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The app's uncaught-exception handler: logs the stack trace to files/crash.log, then hands on.
 */
public class EduCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "EduCrashHandler";
	private static EduCrashHandler instance;
	private Context mContext;
	/** 系统默认的异常处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private EduCrashHandler() {
	}

	public static synchronized EduCrashHandler getInstance() {
		if (instance == null) {
			instance = new EduCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is stored so the singleton does not keep an activity alive.
		mContext = context.getApplicationContext();
		// 再次init时(如应用重建)不把自己当作上一个处理器，免得循环调用
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try {
			// Opened in append mode, so the log collects entries across crashes.
			pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			pw.println(new Date() + " thread " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "write crash log failed", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// Handing on to the earlier handler lets the platform's own crash handling run after the
		// log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
