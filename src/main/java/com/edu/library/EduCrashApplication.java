/*
 * Application subclass that installs EduCrashHandler with the application context when the
 * application is created.
 */
package com.edu.library;

import android.app.Application;

import com.edu.library.common.EduCrashHandler;

public class EduCrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		EduCrashHandler crashHandler = EduCrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
}
