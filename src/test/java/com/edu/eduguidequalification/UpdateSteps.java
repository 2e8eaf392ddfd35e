package com.edu.eduguidequalification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.GoToSDCard;
import com.edu.eduguidequalification.constant.Constants;
import com.edu.library.upgrade.DownLoadService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps of the bank and app update tests (BankDownloadTest, AppUpdateTest). */
final class UpdateSteps {
	/** DownLoadService while it runs, else null. */
	static ServiceController<DownLoadService> service;

	private UpdateSteps() {
	}

	/**
	 * Constants.FILE_PATH is fixed when the class is first loaded, but each test gets a new Robolectric temp folder: the
	 * app's external storage is put back under that path, empty.
	 */
	static void sameStorage() {
		File root = new File(Constants.FILE_PATH).getParentFile();
		GoToSDCard.deleteFile(new File(Constants.FILE_PATH));
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		service = null;
	}

	/**
	 * Like AppSteps.waitUntil, but lets the app's delayed messages come due, and does Android's part for
	 * DownLoadService: runs it when started, ends it when stopped.
	 */
	static void settle(Callable<Boolean> condition) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Intent start = app.getNextStartedService();
			if (start != null && service == null) {
				service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (service != null && (app.getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
				service.destroy();
				service = null;
			}
			Thread.sleep(20);
		}
	}

	/** The dialog shown so far whose tv_tip says this text, or null. */
	static Dialog dialog(String tip) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = (TextView) d.findViewById(R.id.tv_tip);
			if (tv != null && tip.equals(tv.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	/** Waits for that dialog. */
	static Dialog awaitDialog(final String tip) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return dialog(tip) != null;
			}
		});
		return dialog(tip);
	}

	/** Waits until the view has that visibility. */
	static void awaitVisibility(final View view, final int visibility) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == visibility;
			}
		});
	}

	/** The first column of the query's first row in the app's database. */
	static String db(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("GuideTest.db")
				.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}

	/** The course's DOWNLOAD flag and local bank version, e.g. "1 v2". */
	static String course(int id) {
		return db("SELECT DOWNLOAD || ' v' || SUBJECT_VERSION FROM TB_CLASS WHERE ID = ?", String.valueOf(id));
	}

	/** A new user who has bought the course logs in; the study tab asks whether to download its bank. */
	static MainActivity boughtUser(int course) throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		AppSteps.register(name, "pw1234");
		AppSteps.stub("buy?user=" + name + "&course=" + course);
		MainActivity main = AppSteps.login(login, name, "pw1234");
		awaitDialog("是否立即下载题库？");
		return main;
	}

	/** The settings tab, once its new badge is as expected, then its about row: the version screen. */
	static UpadeVersionActivity about(MainActivity main, int badge) throws Exception {
		main.findViewById(R.id.radio_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitVisibility(main.findViewById(R.id.img_new), badge);
		main.findViewById(R.id.lay_about).performClick();
		return AppSteps.next(main, UpadeVersionActivity.class);
	}
}
