package com.elrazo.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Network check before a request is sent.
 */
public class NetworkUtil {

	/**
	 * @return true when a network is connected; otherwise tells the user and returns false
	 */
	public static boolean checkNetwork(final Context context, boolean cancelable) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network. Null and "not connected" both count as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		// 请求可能在后台线程发出，提示放到主线程；toast不挡界面，cancelable无需处理
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// This runs after the method has already returned false, once the main thread
				// handles the post.
				Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
}
