/*
 * Drives the test tab and the study tab's test buttons under Robolectric: chapter tests, the timed
 * subject test, mock exams, score upload and the exam notes page. Tests move through exams with
 * the app's own buttons, because page steps btn_left or btn_right until the counter shows the
 * wanted number, and answer and right build on page to pick options or read the shown right
 * answer. Some tests set up accounts on the test server through AppSteps.stub and AppSteps.server
 * before logging in, then read the server state back to check uploads. idleMinutes advances the
 * main looper clock so that the exam timer runs.
 */
package com.edu.eduguidequalification;

import static com.edu.eduguidequalification.AppSteps.resId;
import static com.edu.eduguidequalification.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The test tab and the study tab's test buttons: chapter test, subject test, mock exams, score upload, exam notes. */
@RunWith(RobolectricTestRunner.class)
public class TestTabTest {

	@Test
	public void chapterTestIsGradedReviewedAndClosed() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		main.findViewById(R.id.btn_chapter).performClick();
		ChapterSelectActivity select = AppSteps.next(main, ChapterSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.list_chapter);
		assertEquals(4, list.getCount());
		assertEquals("1.中国历史文化", text(list.getChildAt(0), R.id.tv_chapter_name));
		// Chapter select uses the same lock rule as the study tab: the first chapter is open, and
		// the second is closed and leads to the shop.
		assertEquals(R.drawable.open_chapter_n, resId(list.getChildAt(0).findViewById(R.id.image_ut)));
		assertEquals(R.drawable.image_close, resId(list.getChildAt(1).findViewById(R.id.image_ut)));
		shadowOf(list).performItemClick(1);
		AppSteps.next(select, ShopActivity.class);
		shadowOf(list).performItemClick(0);
		ExamActivity exam = AppSteps.next(select, ExamActivity.class);
		assertEquals("章节测试", text(exam, R.id.tv_chapter));
		assertEquals(View.GONE, exam.findViewById(R.id.ll_timer).getVisibility());
		assertEquals("1/6", text(exam, R.id.btn_card));
		page(exam, 1).findViewById(R.id.rb_A).performClick();
		// Unlike practice, an exam answer is not graded when it is clicked.
		assertEquals(View.GONE, page(exam, 1).findViewById(R.id.rl_detail).getVisibility());
		// D on question 2 and ABC on question 5 are right, while A on question 1 is wrong.
		answer(exam, 2, "D");
		answer(exam, 5, "ABC");
		exam.findViewById(R.id.btn_confirm).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定交卷吗？", text(ask.getWindow().getDecorView(), R.id.tv_tip));
		// No closes the dialog and keeps the exam open; after the second submit, the yes click
		// goes to the same dialog object.
		ask.findViewById(R.id.btn_no).performClick();
		assertFalse(ask.isShowing());
		exam.findViewById(R.id.btn_confirm).performClick();
		ask.findViewById(R.id.btn_yes).performClick();
		assertFalse(ask.isShowing());
		ChapterTestResultActivity result = AppSteps.next(exam, ChapterTestResultActivity.class);
		assertChapterResult(result);

		// Review reopens the exam read-only, with no submit button, details shown and options
		// disabled.
		result.findViewById(R.id.btn_look).performClick();
		ExamActivity review = AppSteps.next(result, ExamActivity.class);
		assertEquals(View.GONE, review.findViewById(R.id.btn_confirm).getVisibility());
		View q1 = page(review, 1);
		assertEquals(View.VISIBLE, q1.findViewById(R.id.rl_detail).getVisibility());
		assertEquals("您的答案：A", text(q1, R.id.user_answer));
		assertEquals(R.drawable.error, resId(q1.findViewById(R.id.image_bingo)));
		assertFalse(q1.findViewById(R.id.rb_C).isEnabled());
		assertEquals(R.drawable.right, resId(page(review, 2).findViewById(R.id.image_bingo)));
		// Going back from review returns to a result screen showing the same figures.
		review.onBackPressed();
		result = AppSteps.next(review, ChapterTestResultActivity.class);
		assertChapterResult(result);
		result.findViewById(R.id.btn_exit).performClick();
		assertTrue(result.isFinishing());
	}

	/**
	 * Two right out of six gives a score of 33, which is 2*100/6 = 33.3 with the fraction dropped.
	 */
	private static void assertChapterResult(Activity result) {
		assertEquals("章节测试", text(result, R.id.tv_title));
		assertEquals("6", text(result, R.id.tv_total));
		assertEquals("2", text(result, R.id.tv_right));
		assertEquals("4", text(result, R.id.tv_error));
		assertEquals("33", text(result, R.id.tv_score));
	}

	@Test
	public void subjectTestRunsOutOfTimeScoresAndKeepsResultAfterReview() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		main.findViewById(R.id.btn_test).performClick();
		ExamActivity exam = startExam(AppSteps.next(main, SubjectNoticeActivity.class));
		assertEquals("全国基础", text(exam, R.id.tv_chapter));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_timer).getVisibility());
		// The subject test counts down from 90:00; after 30 minutes of looper time it shows 60:00,
		// and after the remaining 60 it ends by itself and opens the result.
		assertEquals("90:00", text(exam, R.id.tv_timer));
		assertEquals("1/6", text(exam, R.id.btn_card));
		// Answers are read from each page's right-answer text, so the check holds for any
		// questions drawn: three right answers and one wrong.
		answer(exam, 1, right(exam, 1));
		answer(exam, 2, right(exam, 2));
		answer(exam, 3, wrong(exam, 3));
		answer(exam, 6, right(exam, 6));
		idleMinutes(30);
		assertEquals("60:00", text(exam, R.id.tv_timer));
		idleMinutes(60);
		SubjectResultActivity result = AppSteps.next(exam, SubjectResultActivity.class);
		assertSubjectResult(result, "科目测试", "90", "2.0");
		// The used time is the full 90 minutes, and the send button stays hidden for this account,
		// which has not passed the student check done in scoreIsUploadedForPassedStudents.
		assertEquals(View.GONE, result.findViewById(R.id.btn_send).getVisibility());

		result.findViewById(R.id.btn_look).performClick();
		ExamActivity review = AppSteps.next(result, ExamActivity.class);
		assertEquals("全国基础", text(review, R.id.tv_chapter));
		assertEquals(View.GONE, review.findViewById(R.id.ll_timer).getVisibility());
		View q1 = page(review, 1);
		assertEquals(View.VISIBLE, q1.findViewById(R.id.rl_detail).getVisibility());
		assertEquals(R.drawable.right, resId(q1.findViewById(R.id.image_bingo)));
		assertEquals(R.drawable.error, resId(page(review, 3).findViewById(R.id.image_bingo)));
		review.onBackPressed();
		assertSubjectResult(AppSteps.next(review, SubjectResultActivity.class), "科目测试", "90", "2.0");
	}

	private static void assertSubjectResult(Activity result, String title, String minutes, String score) {
		assertEquals(title, text(result, R.id.tv_select));
		assertEquals(minutes, text(result, R.id.tv_use_time));
		assertEquals(score, text(result, R.id.tv_score));
		// Each score checked in this file expects the image_one drawable.
		assertEquals(R.drawable.image_one, resId(result.findViewById(R.id.image_tips)));
	}

	@Test
	public void mockExamNeedsBothCoursesAndRunsTimed() throws Exception {
		UpdateSteps.sameStorage();
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		AppSteps.register(name, "pass123");
		// The stub server gives the account courses 1, 3 and 4 but not 2, so one of the two mock
		// exams stays locked and only shows a toast.
		AppSteps.stub("buy?user=" + name + "&course=1;3;4");
		passedStudent(name);
		MainActivity main = AppSteps.login(login, name, "pass123");
		// After login the app offers to download the question banks, and settle then waits until
		// courses 3 and 4 both report a state starting with "1 ".
		UpdateSteps.awaitDialog("是否立即下载题库？").findViewById(R.id.btn_yes).performClick();
		UpdateSteps.settle(new Callable<Boolean>() {
			public Boolean call() {
				return UpdateSteps.course(3).startsWith("1 ") && UpdateSteps.course(4).startsWith("1 ");
			}
		});
		ListView tests = (ListView) testTab(main).findViewById(R.id.list_test);
		assertEquals(2, tests.getCount());
		assertEquals("2016法律法规+导游业务模拟考试", text(tests.getChildAt(0), R.id.tv_chapter_name));
		assertEquals("2016全国基础+地方基础模拟考试", text(tests.getChildAt(1), R.id.tv_chapter_name));
		shadowOf(tests).performItemClick(1);
		AppSteps.waitToast("请购买地方基础科目以解锁本功能");
		shadowOf(tests).performItemClick(0);
		ExamActivity exam = startExam(AppSteps.next(main, SubjectNoticeActivity.class));
		assertEquals("模拟考试", text(exam, R.id.tv_chapter));
		assertEquals("90:00", text(exam, R.id.tv_timer));
		// A mock exam has 30 questions and the same 90:00 clock.
		assertEquals("1/30", text(exam, R.id.btn_card));
		answer(exam, 1, right(exam, 1));
		answer(exam, 19, right(exam, 19));
		// Two minutes pass before the submit, so the used time shows 2.
		idleMinutes(2);
		exam.findViewById(R.id.btn_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		SubjectResultActivity result = AppSteps.next(exam, SubjectResultActivity.class);
		assertSubjectResult(result, "模拟考试", "2", "1.5");
		result.findViewById(R.id.btn_look).performClick();
		ExamActivity review = AppSteps.next(result, ExamActivity.class);
		assertEquals("模拟考试-查看详情", text(review, R.id.tv_chapter));
		assertEquals(R.drawable.right, resId(page(review, 19).findViewById(R.id.image_bingo)));
		review.onBackPressed();
		result = AppSteps.next(review, SubjectResultActivity.class);
		assertSubjectResult(result, "模拟考试", "2", "1.5");
		result.findViewById(R.id.btn_send).performClick();
		AppSteps.waitToast("发送成功！");
		// The server's stored score for the user carries the mock exam's title.
		JSONObject score = AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0).getJSONArray("scores").getJSONObject(0);
		assertEquals("2016法律法规+导游业务模拟考试", score.getString("marktitle"));
	}

	/** The account's student authentication is asked for and passed. */
	private static void passedStudent(String name) throws Exception {
		JSONObject user = AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0);
		// The request sends the account's own id and token as the stub state reports them.
		AppSteps.server("androidlog/ckstu.ashx", new JSONObject().put("usid", user.getString("usid")).put("ustoken", user
				.getString("token")).put("usname", "张三").put("usstunum", "2024001").put("funflag", "口令").toString());
		AppSteps.stub("stupass?user=" + name);
	}

	@Test
	public void scoreIsUploadedForPassedStudents() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		AppSteps.register(name, "pass123");
		passedStudent(name);
		MainActivity main = AppSteps.login(login, name, "pass123");
		main.findViewById(R.id.btn_test).performClick();
		ExamActivity exam = startExam(AppSteps.next(main, SubjectNoticeActivity.class));
		answer(exam, 1, right(exam, 1));
		exam.findViewById(R.id.btn_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		SubjectResultActivity result = AppSteps.next(exam, SubjectResultActivity.class);
		// For a passed student the send button shows, and one right answer uploads a score of 0.5
		// under the subject's title.
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_send).getVisibility());
		result.findViewById(R.id.btn_send).performClick();
		AppSteps.waitToast("发送成功！");
		JSONArray scores = AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0).getJSONArray("scores");
		assertEquals(1, scores.length());
		assertEquals("全国基础", scores.getJSONObject(0).getString("marktitle"));
		assertEquals(0.5, scores.getJSONObject(0).getDouble("marknum"), 0);

		// A login made on the server with another device token for the same account makes the next
		// send fail: a toast asks for a new login and the result screen closes to the login
		// screen.
		AppSteps.server("androidlog/cksecans.ashx", new JSONObject().put("uslogname", name).put("uspass", AppSteps.md5("pass123"))
				.put("ustoken", "another-phone").toString());
		result.findViewById(R.id.btn_send).performClick();
		AppSteps.waitToast("账号已在其他设备登录，请重新登录");
		AppSteps.next(result, LoginActivity.class);
		assertTrue(result.isFinishing());
	}

	@Test
	public void visitorsAreSentToRegisterFromTests() throws Exception {
		LoginActivity login = AppSteps.start();
		login.findViewById(R.id.brn_visitor).performClick();
		MainActivity main = AppSteps.next(login, MainActivity.class);
		// As a visitor, the subject test, a locked chapter in chapter select and the first mock
		// exam each lead to registration, while chapter select itself still opens.
		main.findViewById(R.id.btn_test).performClick();
		AppSteps.next(main, RegisterActivity.class);
		main.findViewById(R.id.btn_chapter).performClick();
		ChapterSelectActivity select = AppSteps.next(main, ChapterSelectActivity.class);
		shadowOf((ListView) select.findViewById(R.id.list_chapter)).performItemClick(1);
		AppSteps.next(select, RegisterActivity.class);
		shadowOf((ListView) testTab(main).findViewById(R.id.list_test)).performItemClick(0);
		AppSteps.next(main, RegisterActivity.class);
	}

	@Test
	public void examNotesShowTheNoticePageAndShareItsLink() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		testTab(main).findViewById(R.id.image_tips).performClick();
		TestNoticeActivity notice = AppSteps.next(main, TestNoticeActivity.class);
		// The web view must load the notice page, and that page is also fetched over the network
		// to check its content.
		String url = shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://notice.example/news/news.html", url);
		assertTrue(fetch(url).contains("导游资格考试公告"));
		notice.findViewById(R.id.btn_share).performClick();
		// Share starts a chooser that wraps a send intent; the link is cut from the first "http"
		// in its text and is fetched as well.
		Intent chooser = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("导游资格证考试须知", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("点击查看2016年导游资格证考试须知 http://notice.example/news/newsphone.html", shared);
		assertTrue(fetch(shared.substring(shared.indexOf("http"))).contains("导游资格考试公告"));
		notice.findViewById(R.id.btn_back).performClick();
		assertTrue(notice.isFinishing());
	}

	/** Waits until the start button's question draw has opened the exam. */
	private static ExamActivity startExam(SubjectNoticeActivity notice) throws Exception {
		notice.findViewById(R.id.btn_start).performClick();
		return AppSteps.next(notice, ExamActivity.class);
	}

	private static View testTab(MainActivity main) {
		// Switches to the test tab with its radio button and returns the content container that
		// holds the tab's views.
		main.findViewById(R.id.radio_test).performClick();
		idle();
		return main.findViewById(R.id.rl_content);
	}

	/** Turns to question n with the next button and answers it: a letter for single choice, letters for multi choice. */
	private static void answer(ExamActivity exam, int n, String letters) {
		View page = page(exam, n);
		ViewGroup options = (ViewGroup) page.findViewById(R.id.ll_option_content);
		// Single-choice pages have no ll_option_content, so the letter picks one of the four radio
		// buttons by its index in "ABCD" (for example "C" clicks rb_C); on multi-choice pages each
		// letter clicks the option row at its offset from 'A', so "ABC" clicks rows 0, 1 and 2.
		if (options == null) {
			page.findViewById(new int[] { R.id.rb_A, R.id.rb_B, R.id.rb_C, R.id.rb_D }["ABCD".indexOf(letters)]).performClick();
		} else {
			for (char c : letters.toCharArray()) {
				options.getChildAt(c - 'A').performClick();
			}
		}
	}

	/** The right answer of question n as its page shows it, e.g. "C" or "ABC". */
	private static String right(ExamActivity exam, int n) {
		return text(page(exam, n), R.id.right_answer).replace("正确答案：", "");
	}

	private static String wrong(ExamActivity exam, int n) {
		// It returns a single letter, B when A is right and otherwise A, so it suits single-choice
		// pages.
		return right(exam, n).equals("A") ? "B" : "A";
	}

	/** The page of question n, turned to with the exam's own buttons. */
	private static View page(ExamActivity exam, int n) {
		// Steps one question at a time towards n, reading the current number from the
		// current/total counter; for example, at 2/6 with n = 5 it clicks right three times.
		while (!text(exam, R.id.btn_card).startsWith(n + "/")) {
			int at = Integer.parseInt(text(exam, R.id.btn_card).split("/")[0]);
			exam.findViewById(at < n ? R.id.btn_right : R.id.btn_left).performClick();
			idle();
		}
		ViewGroup pager = (ViewGroup) exam.findViewById(R.id.vp_content);
		// Among the pager's children, the page is found by the number prefix of its question text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.tv_ques).startsWith(n + ".")) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + n);
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Reads the whole response body as UTF-8 text.
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return page;
	}

	/** Lets minutes pass on the exam clock, with frames drawn as the clock reaches them (not each at once: that is slow). */
	private static void idleMinutes(int minutes) {
		// Frames are paused while the minutes pass, then a single frame delay lets the pending
		// frame draw the timer text; the finally block turns frames back on for later idles.
		ShadowChoreographer.setPaused(true);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		} finally {
			ShadowChoreographer.setPaused(false);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
