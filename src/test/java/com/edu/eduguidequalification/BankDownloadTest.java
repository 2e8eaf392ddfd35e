/*
 * Robolectric tests of the question-bank download for a course a new user has bought. They cover
 * the offer on the main screen, the download and import dialogs, the imported rows and a practice
 * question, and an import cut off by clearing the main looper and finished on the next start. They
 * also cover a stray bank file being removed, a bank update that drops a collected question, and
 * failed downloads that leave nothing imported.
 */
package com.edu.eduguidequalification;

import static com.edu.eduguidequalification.UpdateSteps.about;
import static com.edu.eduguidequalification.UpdateSteps.awaitVisibility;
import static com.edu.eduguidequalification.UpdateSteps.boughtUser;
import static com.edu.eduguidequalification.UpdateSteps.course;
import static com.edu.eduguidequalification.UpdateSteps.db;
import static com.edu.eduguidequalification.UpdateSteps.dialog;
import static com.edu.eduguidequalification.UpdateSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.eduguidequalification.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** Question-bank download of a bought course from the study tab: download and import, resume, failure; an update dropping questions. */
@RunWith(RobolectricTestRunner.class)
public class BankDownloadTest {
	/**
	 * Folder where downloaded bank files wait for import; the tests expect it to be empty once an
	 * import has finished.
	 */
	private final File folder = new File(Constants.FILE_PATH + "/UserQuesBases/");

	@Before
	public void sameStorage() {
		UpdateSteps.sameStorage();
	}

	/** Waits until that dialog has been shown and closed again. */
	static void shownAndClosed(final String tip) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// dialog() gives null while no dialog with this tip has been shown, so the wait
				// needs the dialog first to appear and then to close.
				Dialog d = dialog(tip);
				return d != null && !d.isShowing();
			}
		});
	}

	@Test
	public void yesDownloadsImportsAndOpensTheBoughtCourse() throws Exception {
		MainActivity main = boughtUser(1);
		dialog("是否立即下载题库？").findViewById(R.id.btn_yes).performClick();
		shownAndClosed("正在优化题库，请稍后...");
		Dialog imported = dialog("正在优化题库，请稍后...");
		String total = ((TextView) imported.findViewById(R.id.tv_total)).getText().toString();
		ViewGroup count = (ViewGroup) imported.findViewById(R.id.ll);
		String shown = "";
		// The row's TextViews joined must read total/total, for example 5/5 for a total of 5, so
		// the import counter reached its end.
		for (int i = 0; i < count.getChildCount(); i++) {
			shown += ((TextView) count.getChildAt(i)).getText();
		}
		assertEquals(total + "/" + total, shown);
		ProgressBar bar = (ProgressBar) dialog("正在下载文件中…").findViewById(R.id.progress);
		assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder.list().length);
		assertEquals("1 v1", course(1));

		// Opening a chapter shows an imported question, which proves the rows are readable by the
		// practice screen.
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(1);
		TestActivity practice = AppSteps.next(main, TestActivity.class);
		String question = ((TextView) practice.findViewById(R.id.tv_ques)).getText().toString();
		assertTrue(question, question.contains("中国旅游地理第1题：下列关于中国旅游地理的说法"));
	}

	@Test
	public void fileLeftByAnInterruptedImportIsImportedOrDeleted() throws Exception {
		MainActivity main = boughtUser(3);
		dialog("是否立即下载题库？").findViewById(R.id.btn_yes).performClick();
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog("正在解析文件中,请不要退出…") != null;
			}
		});
		// the app is closed while the downloaded file waits for its import: its pending work is gone
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		// Nothing was imported yet: the file is still on disk and the course row is unchanged.
		assertEquals(1, folder.list().length);
		assertEquals("0 v0", course(3));
		// before the next start, a tap on 地方基础's 购买 in the shop, declined
		ShopActivity shop = ShopTest.settingsShop(main);
		// Declining a purchase in the shop in between must leave the waiting file alone for the
		// next start.
		shop.findViewById(R.id.btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();

		// A new main screen stands for the next start; it imports the waiting file behind the
		// import dialog and then deletes the file.
		Robolectric.buildActivity(MainActivity.class).setup();
		shownAndClosed("正在优化题库，请稍后…");
		assertEquals(0, folder.list().length);
		assertEquals("1 v1", course(3));
		assertEquals("1", db("SELECT SUM(DOWNLOAD) FROM TB_CLASS"));
		assertEquals("5", db("SELECT COUNT(*) FROM TB_SUBJECT WHERE CHAPTER_ID = 301"));

		// a file the app kept no MD5 for (left by an earlier install) is deleted
		FileOutputStream out = new FileOutputStream(new File(folder, "topic_old.json"));
		out.write("{\"seclist\":[]}".getBytes("UTF-8"));
		out.close();
		// Baseline count, so the check below proves the stray file was removed without any dialog
		// being shown.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, folder.list().length);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void updateDroppingACollectedQuestionDropsItFromTheCollection() throws Exception {
		MainActivity main = boughtUser(1);
		dialog("是否立即下载题库？").findViewById(R.id.btn_no).performClick();
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(0);
		AppSteps.next(main, TestActivity.class).findViewById(R.id.check_collect).performClick();
		AppSteps.waitToast("已收藏");
		// Tells the stub to publish a new bank for course 1 without question 10101, the question
		// collected above.
		AppSteps.stub("bump?course=1&del=10101");
		// The reset sits in finally, so a failing assertion still leaves the stub's bank as it was
		// for later tests.
		try {
			UpadeVersionActivity about = about(main, View.VISIBLE);
			awaitVisibility(about.findViewById(R.id.btn_start), View.VISIBLE);
			about.findViewById(R.id.btn_start).performClick();
			awaitVisibility(about.findViewById(R.id.btn_start), View.INVISIBLE);
			// The first count is the rows of question 10101, while the subquery counts all
			// collection rows, so the collection must be empty overall, not just missing that
			// question.
			assertEquals("0 0", db("SELECT COUNT(*) || ' ' || (SELECT COUNT(*) FROM TB_ERROR_COLLECT) FROM TB_SUBJECT WHERE SERVER_ID = 10101"));
		} finally {
			AppSteps.stub("reset");
		}
	}

	/** Waits for the app's message that the bank file is missing; no dialog is left open and nothing was imported. */
	static void nothingImported(final int toasts, String chapters) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// The baseline count is taken just before the tap, so only a toast from this
				// attempt ends the wait.
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		assertEquals(chapters, db("SELECT COUNT(*) FROM TB_CHAPTER"));
		assertEquals("0 v0", course(2));
	}

	@Test
	public void failedDownloadShowsItsMessageAndImportsNothing() throws Exception {
		MainActivity main = boughtUser(2);
		String chapters = db("SELECT COUNT(*) FROM TB_CHAPTER");
		// A 500 here and a 404 on the second try cover two server errors; both must end in the
		// same missing-file message.
		AppSteps.stub("fail?what=bank&code=500");
		dialog("是否立即下载题库？").findViewById(R.id.btn_yes).performClick();
		nothingImported(ShadowToast.shownToastCount(), chapters);

		UpadeVersionActivity about = about(main, View.VISIBLE);
		awaitVisibility(about.findViewById(R.id.btn_start), View.VISIBLE);
		AppSteps.stub("fail?what=bank&code=404");
		about.findViewById(R.id.btn_start).performClick();
		nothingImported(ShadowToast.shownToastCount(), chapters);
	}
}
