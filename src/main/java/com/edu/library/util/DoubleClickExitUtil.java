/*
 * Makes the back key finish an activity only on the second press within two seconds; the first
 * press shows a hint toast.
 */
package com.edu.library.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back key twice within two seconds to leave.
 */
public class DoubleClickExitUtil {
	private static final long INTERVAL = 2000;
	private static long lastClickTime;

	public static void doubleClickExit(Activity activity) {
		long now = System.currentTimeMillis();
		// Presses are 2000 ms apart or less count as the second one. A press at 10000 then at
		// 11500 finishes; a press at 12500 instead shows the toast again and restarts the window.
		if (now - lastClickTime > INTERVAL) {
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastClickTime = now;
		} else {
			// The shared static time is reset so the next press, in any activity, starts over with
			// the toast.
			lastClickTime = 0;
			activity.finish();
		}
	}
}
