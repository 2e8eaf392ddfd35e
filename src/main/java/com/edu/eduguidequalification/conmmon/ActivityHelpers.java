/*
 * Keeps a process-wide list of Activities behind a lazily created singleton so that one exit call
 * can finish them all. Each addActivity first drops listed Activities that are already finishing,
 * then appends the new one. exit runs a database version check when the network is up, clears the
 * login flag, and then finishes every listed Activity.
 */
package com.edu.eduguidequalification.conmmon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.edu.library.util.NetworkUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every Activity passed to addActivity so exit can finish them all; finished Activities
 * are dropped at the next addActivity.
 */
public class ActivityHelpers extends Application {
		private List<Activity> mList = new LinkedList<Activity>();

		private static ActivityHelpers instance;

		private ActivityHelpers() {
		}

		// 单例模式
		public static synchronized  ActivityHelpers getInstance() {
			if (null == instance) {
				instance = new ActivityHelpers();
			}
			return instance;
		}

		// 添加Activity
		public void addActivity(Activity activity) {
			for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
				Activity added = it.next();
				if (null != added && added.isFinishing()) {
					it.remove();
				}
			}
			mList.add(activity);
		}

		// 检查数据库版本、清除登录标记，并遍历所有Activity并finish
		public void exit(Context context) {
			try {
				if (NetworkUtil.isNetworkAvailable(context)) {
					new DBCopyUtils(context).checkDBVersion("GuideTest.db");
				}
				PreferenceHelpers.getInstance(context).setBooleanValue(
						PreferenceHelpers.PREFERENCE_LOGIN_FLAG, false);
				// An exception from the version check or the preference write jumps to the catch
				// below, so in that case no Activity is finished.
				for (Activity activity : mList) {
					if (null != activity) {
						activity.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onLowMemory() {
			super.onLowMemory();
			System.gc();
		}
}
