/*
 * Downloads a single apk on a background thread while showing a progress notification.
 * onStartCommand takes the shared UpgradeUtil.updateInfo, marks it as downloading and starts the
 * thread. The thread sends progress, success or failure as messages to a main-thread handler,
 * which writes them into that shared object, refreshes the notification and broadcasts
 * ACTION_UPDATE_UI. The download stops when the handler sees that the state was changed elsewhere,
 * or in onDestroy, which sets mCancelled so the read loop ends and the partial file is deleted.
 */
package com.edu.library.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.edu.eduguidequalification.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk of UpgradeUtil.updateInfo into UpgradeUtil.APK_PATH, with a progress
 * notification and the broadcast ACTION_UPDATE_UI at each step.
 */
public class DownLoadService extends Service {
	private static final String TAG = "DownLoadService";
	public static final String ACTION_UPDATE_UI = "com.edu.action.apkUpgrade.updateui";
	private static final String CHANNEL_ID = "apk_upgrade";
	private static final int NOTIFY_ID = 0x7f1001;
	/**
	 * Message codes: MSG_PROGRESS carries the percent in arg1, MSG_DONE carries the file path in
	 * obj, and MSG_FAILED carries nothing.
	 */
	private static final int MSG_PROGRESS = 1, MSG_DONE = 2, MSG_FAILED = 3;

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mViews;
	private ApkDownloadInfo mInfo;
	private Thread mThread;
	/**
	 * Volatile because onDestroy sets it on the main thread while the download thread reads it in
	 * its loop.
	 */
	private volatile boolean mCancelled;

	/** 下载线程的进度在主线程里写入mInfo、通知栏并广播 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// removeCallbacksAndMessages in onDestroy only drops messages already queued, and the
			// thread can still post after that point, so late messages are ignored here.
			if (mCancelled) {
				return;
			}
			// stopSelf leads to onDestroy, which sets mCancelled. The read loop then ends and the
			// partial file is deleted.
			if (mInfo.getDownloadState() != ApkDownloadInfo.STATE_DOWNLOADING) {
				// 用户在对话框里取消了下载
				stopSelf();
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS:
				mInfo.setPercent(msg.arg1);
				break;
			case MSG_DONE:
				mInfo.setPercent(100);
				mInfo.setFilePath((String) msg.obj);
				mInfo.setDownloadState(ApkDownloadInfo.STATE_DONE);
				break;
			default:
				mInfo.setDownloadState(ApkDownloadInfo.STATE_NONE);
				break;
			}
			mViews.setTextViewText(R.id.tv_percent, mInfo.getPercent() + "%");
			mViews.setProgressBar(R.id.progress, 100, mInfo.getPercent(), false);
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			sendBroadcast(new Intent(ACTION_UPDATE_UI));
			// Only MSG_PROGRESS leaves the service running. Done and failed both stop it, and
			// onDestroy then cancels the notification.
			if (msg.what != MSG_PROGRESS) {
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The mThread check means a second start while a download runs does not start another
		// thread. Without updateInfo there is nothing to download and the start does nothing.
		if (mThread == null && UpgradeUtil.updateInfo != null) {
			mInfo = UpgradeUtil.updateInfo;
			mInfo.setPercent(0);
			mInfo.setDownloadState(ApkDownloadInfo.STATE_DOWNLOADING);
			showNotification();
			final String url = mInfo.getApkUrl();
			// The target path is fixed here, on the main thread, from the values the shared info
			// holds at start.
			final File apkFile = new File(UpgradeUtil.APK_PATH, mInfo.getApkName());
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					download(url, apkFile);
				}
			});
			mThread.start();
		}
		// The service is not restarted after the process is killed, so an interrupted download is
		// simply lost.
		return START_NOT_STICKY;
	}

	private void showNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel, and creating an existing channel again is
		// allowed, so this is harmless on each download.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新",
					NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mViews = new RemoteViews(getPackageName(), R.layout.nofification_update_app);
		mViews.setTextViewText(R.id.tv_appname, getApplicationInfo().loadLabel(getPackageManager()));
		mViews.setTextViewText(R.id.tv_percent, "0%");
		mViews.setProgressBar(R.id.progress, 100, 0, false);
		mBuilder.setSmallIcon(UpgradeUtil.ICON_RES_ID).setContent(mViews).setOngoing(true);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	/** 在后台线程中下载 */
	private void download(String url, File apkFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getContentLength returns -1 when the server sends no length. The percent then stays
			// at 0 until completion.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			apkFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int len;
				// mCancelled is checked before every read, so cancelling takes effect within one
				// buffer, up to 8192 bytes.
				while (!mCancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// A message is sent only when the whole percent rises, so at most about 100
					// are sent. For example, with total 2,000,000: done 16384 gives 0 and nothing
					// is sent, while done 24576 gives 1 and one message is sent.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > lastPercent) {
						lastPercent = percent;
						mHandler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// After a cancel the file is incomplete, so it is removed and neither done nor failed
			// is reported.
			if (mCancelled) {
				apkFile.delete();
			} else {
				mHandler.obtainMessage(MSG_DONE, apkFile.getAbsolutePath()).sendToTarget();
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed", e);
			// Any failure, whether connecting, reading or writing, removes whatever was written
			// before MSG_FAILED is sent.
			apkFile.delete();
			mHandler.sendEmptyMessage(MSG_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Setting mCancelled first makes both the loop and the handler ignore everything that
		// follows. A download still marked as downloading goes back to STATE_NONE so the shared
		// info shows no active download.
		mCancelled = true;
		mHandler.removeCallbacksAndMessages(null);
		if (mInfo != null && mInfo.getDownloadState() == ApkDownloadInfo.STATE_DOWNLOADING) {
			mInfo.setDownloadState(ApkDownloadInfo.STATE_NONE);
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_ID);
		}
		super.onDestroy();
	}
}
