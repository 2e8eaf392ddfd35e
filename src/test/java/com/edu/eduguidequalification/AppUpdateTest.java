/*
 * Robolectric tests that tell the stub server which apk version it offers, log in a new user, and
 * check the app's update flow. They cover the offered note, the download dialog's progress and
 * notification, the install intent, a failed and a cancelled download, and the question-bank
 * update when the app version is unchanged. After each test the stub is put back on version 1, so
 * later tests see no pending app update.
 */
package com.edu.eduguidequalification;

import static com.edu.eduguidequalification.AppSteps.text;
import static com.edu.eduguidequalification.UpdateSteps.about;
import static com.edu.eduguidequalification.UpdateSteps.awaitDialog;
import static com.edu.eduguidequalification.UpdateSteps.awaitVisibility;
import static com.edu.eduguidequalification.UpdateSteps.boughtUser;
import static com.edu.eduguidequalification.UpdateSteps.course;
import static com.edu.eduguidequalification.UpdateSteps.db;
import static com.edu.eduguidequalification.UpdateSteps.dialog;
import static com.edu.eduguidequalification.UpdateSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.edu.eduguidequalification.constant.Constants;
import com.edu.library.upgrade.UpgradeUtil;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Version check on the settings tab and the about screen; the apk download through ApkDownloadDialog and DownLoadService. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Before
	public void sameStorage() {
		UpdateSteps.sameStorage();
	}

	@After
	public void apkBackToFirstVersion() throws Exception {
		// The note is URL-encoded as UTF-8 because it carries Chinese text inside the query
		// string.
		AppSteps.stub("apk?version=1&note=" + URLEncoder.encode("1.0：首个版本", "UTF-8"));
	}

	@Test
	public void newVersionIsShownThenItsApkDownloadedAndInstalled() throws Exception {
		// Offering version 2 makes the app see a newer apk right after login.
		AppSteps.stub("apk?version=2&note=" + URLEncoder.encode("2.0：新增模拟考试", "UTF-8"));
		MainActivity main = AppSteps.newUser("pw1234");
		awaitDialog("发现新版本").findViewById(R.id.btn_no).performClick();
		UpadeVersionActivity about = about(main, View.VISIBLE);
		awaitVisibility(about.findViewById(R.id.btn_start), View.VISIBLE);
		assertEquals("2.0：新增模拟考试", text(about.getWindow().getDecorView(), R.id.tv_update_content));

		about.findViewById(R.id.btn_start).performClick();
		final Dialog apk = awaitDialog("正在下载,请稍等...");
		// the version check went over https, so the apk address it gave is one too
		assertTrue(UpgradeUtil.updateInfo.getApkUrl().startsWith("https://app.example/apk/"));
		final ProgressBar bar = (ProgressBar) apk.findViewById(R.id.pb_download);
		final NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// An array, so the anonymous Callable can write into it. seen[0] keeps the last
		// mid-download progress and seen[1] the notification count at that moment; both stay 0 if
		// the dialog was never caught between 0 and 100.
		final int[] seen = new int[2];
		settle(new Callable<Boolean>() {
			public Boolean call() {
				if (apk.isShowing() && bar.getProgress() > 0 && bar.getProgress() < 100) {
					seen[0] = bar.getProgress();
					seen[1] = shadowOf(nm).size();
				}
				// The wait ends when the download dialog closes; a sample is taken on every pass
				// before that.
				return !apk.isShowing();
			}
		});
		// while the service downloads, its broadcasts move the dialog's bar, and its notification shows
		assertTrue(seen[0] > 0);
		assertEquals(1, seen[1]);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(new File(Constants.FILE_PATH, "EduGuideQualification_2.apk"), file);
		// The saved file must be the whole apk, 32768 bytes.
		assertEquals(32 * 1024, file.length());
	}

	@Test
	public void failedApkDownloadShowsItsMessageAndCancelStopsTheService() throws Exception {
		// Version 3 is above the version 1 the stub is reset to, so the offer dialog appears.
		AppSteps.stub("apk?version=3");
		MainActivity main = AppSteps.newUser("pw1234");
		final Dialog offer = awaitDialog("发现新版本");
		// Set only after the offer is shown, so the version check itself still succeeds and only
		// the apk request fails.
		AppSteps.stub("fail?what=apk&code=500");
		offer.findViewById(R.id.btn_yes).performClick();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// The failure appears in the same offer dialog's tip, and the download service
				// must already have stopped.
				return "下载失败".equals(text(offer.getWindow().getDecorView(), R.id.tv_tip)) && UpdateSteps.service == null;
			}
		});
		offer.findViewById(R.id.btn_no).performClick();
		assertFalse(offer.isShowing());

		UpadeVersionActivity about = about(main, View.VISIBLE);
		awaitVisibility(about.findViewById(R.id.btn_start), View.VISIBLE);
		about.findViewById(R.id.btn_start).performClick();
		final Dialog apk = awaitDialog("正在下载,请稍等...");
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for some progress ensures the service is running before the cancel is
				// tried.
				return ((ProgressBar) apk.findViewById(R.id.pb_download)).getProgress() > 0;
			}
		});
		// The first tap only asks for confirmation; the dialog stays open and the service keeps
		// running until btn_yes is tapped.
		apk.findViewById(R.id.btn_no).performClick();
		assertEquals("确定要取消?", text(apk.getWindow().getDecorView(), R.id.tv_tip));
		assertTrue(apk.isShowing() && UpdateSteps.service != null);
		apk.findViewById(R.id.btn_yes).performClick();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return UpdateSteps.service == null;
			}
		});
		assertFalse(apk.isShowing());
		assertNull(shadowOf(about).getNextStartedActivity());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionOffersTheBankUpdateThenSaysNoUpdate() throws Exception {
		// Course 4 is bought, so the app offers its question bank; declining leaves the course row
		// as it was.
		MainActivity main = boughtUser(4);
		dialog("是否立即下载题库？").findViewById(R.id.btn_no).performClick();
		// Three seconds of looper time show that no bank download starts on its own after the
		// decline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(dialog("正在下载文件中…"));
		assertEquals("0 v0", course(4));

		UpadeVersionActivity about = about(main, View.VISIBLE);
		awaitVisibility(about.findViewById(R.id.btn_start), View.VISIBLE);
		assertEquals("题库版本：法律法规 第1版；", text(about.getWindow().getDecorView(), R.id.tv_update_content));
		about.findViewById(R.id.btn_start).performClick();
		// Hidden again once the bank update has run; the toast and the course row then show the
		// downloaded version.
		awaitVisibility(about.findViewById(R.id.btn_start), View.INVISIBLE);
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1 v1", course(4));
		assertEquals("1", db("SELECT SUM(DOWNLOAD) FROM TB_CLASS"));
		assertEquals("5", db("SELECT COUNT(*) FROM TB_SUBJECT WHERE CHAPTER_ID = 401"));

		// A fresh main screen checks again. With app and bank both current, the about screen shows
		// no update and keeps the start button hidden.
		UpadeVersionActivity none = about(Robolectric.buildActivity(MainActivity.class).setup().get(), View.INVISIBLE);
		assertEquals("无更新", text(none.getWindow().getDecorView(), R.id.tv_version));
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_version).getVisibility());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.btn_start).getVisibility());
	}
}
