/*
 * Drives the study tab of the app under Robolectric by clicking through its screens and checking
 * the texts, drawables, colors and counts that the views show. The screens covered are the chapter
 * list, the course popup, the practice screen, the answer card, the collect box, the chapter reset
 * dialog, and the wrong and collected books. Most tests start from a new user made by
 * AppSteps.newUser. The helpers at the end share the navigation: openChapter and openBook first
 * bring the main screen back to the front with returnTo, page finds a question's page by its
 * number prefix, and idle flushes the main looper after clicks. Answers given in practice feed the
 * later checks, where they show up as chapter progress and as book counts.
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
import android.app.Instrumentation;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The study tab: chapters, course switch, practice, answer card, collecting, reset, wrong and collected books. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	@Test
	public void chaptersShowProgressAndLockedOneOpensShop() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		ListView list = (ListView) main.findViewById(R.id.list_chapter);
		// The first course has four chapters and only the first is open, so the second is drawn
		// gray with the closed image.
		assertEquals(4, list.getCount());
		assertEquals("1.中国历史文化", text(list.getChildAt(0), R.id.tv_chapter_name));
		// tv_num and tv_totalnum together read as done/total, here 0 of the chapter's 6 questions.
		assertEquals("0", text(list.getChildAt(0), R.id.tv_num));
		assertEquals("/6", text(list.getChildAt(0), R.id.tv_totalnum));
		assertEquals(color(R.color.blue), ((TextView) list.getChildAt(0).findViewById(R.id.tv_chapter_name)).getCurrentTextColor());
		assertEquals(color(R.color.gray), ((TextView) list.getChildAt(1).findViewById(R.id.tv_chapter_name)).getCurrentTextColor());
		assertEquals(R.drawable.image_close, resId(list.getChildAt(1).findViewById(R.id.image_ut)));
		// Clicking a locked chapter opens the shop instead of practice; the first chapter is then
		// clicked from the same main screen.
		shadowOf(list).performItemClick(1);
		AppSteps.next(main, ShopActivity.class);
		shadowOf(list).performItemClick(0);
		assertEquals("中国历史文化", text(AppSteps.next(main, TestActivity.class), R.id.tv_chapter));
	}

	@Test
	public void switchedCourseIsRememberedOnNextStart() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		// Clicking the title opens the course popup, whose list offers four courses.
		main.findViewById(R.id.title).performClick();
		ListView courses = (ListView) popup().getContentView().findViewById(R.id.list);
		assertEquals(4, courses.getCount());
		// Picking position 2 changes both the shown course name and the chapter list; idle lets
		// the list redraw before its first row is read.
		shadowOf(courses).performItemClick(2);
		assertEquals("导游业务", text(main, R.id.tv_select));
		ListView list = (ListView) main.findViewById(R.id.list_chapter);
		idle();
		assertEquals("1.导游服务概述", text(list.getChildAt(0), R.id.tv_chapter_name));
		// A fresh start from the login screen leads to a main screen that still shows the picked
		// course and its three chapters.
		MainActivity again = AppSteps.next(AppSteps.start(), MainActivity.class);
		assertEquals("导游业务", text(again, R.id.tv_select));
		assertEquals(3, ((ListView) again.findViewById(R.id.list_chapter)).getCount());
	}

	@Test
	public void practiseMarksAnswersAndCountsDone() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		View q1 = page(test, 1);
		// A single-choice answer is graded at once: the detail block appears, the wrong pick shows
		// the error image and the options are disabled.
		q1.findViewById(R.id.rb_A).performClick();
		assertEquals(View.VISIBLE, q1.findViewById(R.id.rl_detail).getVisibility());
		assertEquals("您的答案：A", text(q1, R.id.user_answer));
		assertEquals("正确答案：C", text(q1, R.id.right_answer));
		assertEquals("公元前221年秦王嬴政统一六国，建立了秦朝。", text(q1, R.id.answer_detail));
		assertEquals(R.drawable.error, resId(q1.findViewById(R.id.image_bingo)));
		assertFalse(q1.findViewById(R.id.rb_C).isEnabled());
		// On question 1 the left button only shows a toast.
		test.findViewById(R.id.btn_left).performClick();
		AppSteps.waitToast("已经是第一题!");
		// btn_card reads current/total, so one step right shows 2/6.
		test.findViewById(R.id.btn_right).performClick();
		idle();
		assertEquals("2/6", text(test, R.id.btn_card));
		page(test, 2).findViewById(R.id.rb_D).performClick();
		assertEquals(R.drawable.right, resId(page(test, 2).findViewById(R.id.image_bingo)));
		test.findViewById(R.id.btn_right).performClick();
		// Two right clicks from question 2 reach question 4, and the swipe then moves one page
		// further to 5.
		test.findViewById(R.id.btn_right).performClick();
		idle();
		assertEquals("4/6", text(test, R.id.btn_card));
		swipe((ViewPager) test.findViewById(R.id.vp_content));
		assertEquals("5/6", text(test, R.id.btn_card));
		View q5 = page(test, 5);
		// Question 5 is multiple choice: its options are four rows in a LinearLayout, clicking
		// rows only selects them, and grading waits for btn_yes.
		LinearLayout options = (LinearLayout) q5.findViewById(R.id.ll_option_content);
		assertEquals(4, options.getChildCount());
		for (int i = 0; i < 3; i++) {
			options.getChildAt(i).performClick();
		}
		assertEquals(View.GONE, q5.findViewById(R.id.rl_detail).getVisibility());
		q5.findViewById(R.id.btn_yes).performClick();
		assertEquals(View.VISIBLE, q5.findViewById(R.id.rl_detail).getVisibility());
		assertEquals("你的答案：ABC", text(q5, R.id.user_answer));
		assertEquals("正确答案：ABC", text(q5, R.id.right_answer));
		assertEquals(R.drawable.right, resId(q5.findViewById(R.id.image_bingo)));
		test.findViewById(R.id.btn_back).performClick();
		assertTrue(test.isFinishing());
		returnTo(main);
		ListView list = (ListView) main.findViewById(R.id.list_chapter);
		// Questions 1, 2 and 5 were answered out of 6, so the bar must be at 3*100/6 = 50 percent;
		// comparing percents keeps the check free of the bar's max.
		assertEquals("3", text(list.getChildAt(0), R.id.tv_num));
		ProgressBar progress = (ProgressBar) list.getChildAt(0).findViewById(R.id.progress);
		assertEquals(3 * 100 / 6, progress.getProgress() * 100 / progress.getMax());
		// Only question 1 was answered wrongly, so the wrong book lists one question for chapter
		// 1.
		main.findViewById(R.id.btn_error).performClick();
		CollectOrErrorAcivity books = AppSteps.next(main, CollectOrErrorAcivity.class);
		assertEquals("1题", text(((ListView) books.findViewById(R.id.list_chapter)).getChildAt(0), R.id.tv_num));
	}

	@Test
	public void practiceSurvivesARebuiltScreenAndOptionsThatCannotBeRead() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		// The practice screen is rebuilt from the same intent and recreated, as after a
		// configuration change, and question 1 must still be found on it.
		test = Robolectric.buildActivity(TestActivity.class, test.getIntent()).setup().recreate().get();
		page(test, 1);
		// Question 1's OPTION column in the app's database is overwritten with a value that is not
		// a valid option list; a newly opened chapter must still show the question and grade a
		// click on A.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("GuideTest.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE TB_SUBJECT SET OPTION = ? WHERE ID = 1", new Object[] { "x" });
		db.close();
		View q1 = page(openChapter(main), 1);
		q1.findViewById(R.id.rb_A).performClick();
		assertEquals("您的答案：A", text(q1, R.id.user_answer));
	}

	@Test
	public void answerCardShowsDoneAndJumps() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		// Answering question 1 marks it as done on the card.
		page(test, 1).findViewById(R.id.rb_B).performClick();
		test.findViewById(R.id.btn_card).performClick();
		idle();
		View card = test.findViewById(R.id.card);
		assertEquals(View.VISIBLE, card.getVisibility());
		LinearLayout sections = (LinearLayout) card.findViewById(R.id.llyout_card);
		// The card groups the questions by type: four single choice, then two multiple choice,
		// which together make the six questions of chapter 1.
		assertEquals(2, sections.getChildCount());
		assertEquals("单选题", text(sections.getChildAt(0), R.id.tv_name));
		assertEquals("多选题", text(sections.getChildAt(1), R.id.tv_name));
		GridView single = (GridView) sections.getChildAt(0).findViewById(R.id.gv_itcard_child_choice);
		GridView multi = (GridView) sections.getChildAt(1).findViewById(R.id.gv_itcard_child_choice);
		assertEquals(4, single.getChildCount());
		assertEquals(2, multi.getChildCount());
		TextView done = (TextView) single.getChildAt(0);
		TextView open = (TextView) single.getChildAt(1);
		assertEquals("第1题", done.getText().toString());
		// Done and open cells differ by background drawable, and open cells also use the blue text
		// color.
		assertEquals(R.drawable.btn_card_done_shape, resId(done));
		assertEquals(R.drawable.btn_card_shape, resId(open));
		assertEquals(color(R.color.blue), open.getCurrentTextColor());
		assertEquals("第6题", ((TextView) multi.getChildAt(1)).getText().toString());
		// Clicking the sixth question's cell hides the card and moves the pager to index 5,
		// counted from zero; a second of looper time passes before the check.
		multi.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(5, ((ViewPager) test.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals("6/6", text(test, R.id.btn_card));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		CheckBox collect = (CheckBox) test.findViewById(R.id.check_collect);
		// Checking the box stores the question on screen, question 1, in the collected book; the
		// count is read from a newly opened book screen.
		collect.performClick();
		AppSteps.waitToast("已收藏");
		assertEquals("1题", bookCount(main, R.id.btn_collect));
		test = openChapter(main);
		// Reopening the chapter shows the box checked again, so its state is read back from
		// storage and not taken from the old screen.
		collect = (CheckBox) test.findViewById(R.id.check_collect);
		assertTrue(collect.isChecked());
		collect.performClick();
		AppSteps.waitToast("已取消收藏");
		assertEquals("0题", bookCount(main, R.id.btn_collect));
	}

	@Test
	public void resetAsksThenClearsChapter() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		// C is the right answer to question 1 (as practiseMarksAnswersAndCountsDone shows), so one
		// question is done and none is wrong.
		page(test, 1).findViewById(R.id.rb_C).performClick();
		returnTo(main);
		ListView list = (ListView) main.findViewById(R.id.list_chapter);
		assertEquals("1", text(list.getChildAt(0), R.id.tv_num));
		// Reset asks first through a dialog, and its yes button clears the chapter.
		list.getChildAt(0).findViewById(R.id.btn_reset).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("清除本章答题记录？", ((TextView) ask.findViewById(R.id.tv_tip)).getText().toString());
		ask.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("清除成功！");
		idle();
		assertEquals("0", text(list.getChildAt(0), R.id.tv_num));
		// After the clear, question 1 shows no detail and its options are enabled again.
		View q1 = page(openChapter(main), 1);
		assertEquals(View.GONE, q1.findViewById(R.id.rl_detail).getVisibility());
		assertTrue(q1.findViewById(R.id.rb_C).isEnabled());
	}

	@Test
	public void booksOpenChaptersDeleteQuestionsAndClearChapters() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		TestActivity test = openChapter(main);
		// A is wrong for question 1 and, as the book's count of two shows, for question 2 as well;
		// question 2 is also collected.
		page(test, 1).findViewById(R.id.rb_A).performClick();
		test.findViewById(R.id.btn_right).performClick();
		idle();
		page(test, 2).findViewById(R.id.rb_A).performClick();
		test.findViewById(R.id.check_collect).performClick();
		CollectOrErrorAcivity books = openBook(main, R.id.btn_error);
		assertEquals("我的错题", text(books, R.id.tv_title));
		ListView list = (ListView) books.findViewById(R.id.list_chapter);
		assertEquals(4, list.getCount());
		assertEquals("2题", text(list.getChildAt(0), R.id.tv_num));
		// Deleting one question inside the book's practice screen drops the chapter count from 2
		// to 1.
		assertEquals("1题", text(deleteFirstQuestion(books, "错题练习", "1/2", "1/1").getChildAt(0), R.id.tv_num));
		// The first btn_delete click only shows the checkboxes; clicking a row checks it, and the
		// second click deletes the checked chapters.
		books.findViewById(R.id.btn_delete).performClick();
		idle();
		CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.check_delete);
		assertEquals(View.VISIBLE, box.getVisibility());
		shadowOf(list).performItemClick(0);
		assertTrue(box.isChecked());
		// A row newly built by the adapter must also be checked, so the adapter keeps the checked
		// state and it does not live only in the old row view.
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check_delete)).isChecked());
		books.findViewById(R.id.btn_delete).performClick();
		AppSteps.waitToast("删除成功！");
		idle();
		assertEquals("0题", text(list.getChildAt(0), R.id.tv_num));
		// After the chapter is cleared in the book, the main screen's wrong-book count is empty
		// too.
		assertEquals("0题", bookCount(main, R.id.btn_error));
		books = openBook(main, R.id.btn_collect);
		assertEquals("我的收藏", text(books, R.id.tv_title));
		// The collected book held one question; deleting it leaves an empty practice screen at 0/0
		// and a count of 0.
		assertEquals("0题", text(deleteFirstQuestion(books, "收藏练习", "1/1", "0/0").getChildAt(0), R.id.tv_num));
	}

	@Test
	public void visitorsAreSentToRegister() throws Exception {
		LoginActivity login = AppSteps.start();
		login.findViewById(R.id.brn_visitor).performClick();
		MainActivity main = AppSteps.next(login, MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list_chapter);
		// For a visitor, a locked chapter, another course, the wrong book and the collected book
		// each lead to registration, while the open first chapter still opens practice.
		shadowOf(list).performItemClick(1);
		AppSteps.next(main, RegisterActivity.class);
		main.findViewById(R.id.title).performClick();
		shadowOf((ListView) popup().getContentView().findViewById(R.id.list)).performItemClick(1);
		AppSteps.next(main, RegisterActivity.class);
		// The course name stays as it was after the visitor's pick.
		assertEquals("全国基础", text(main, R.id.tv_select));
		main.findViewById(R.id.btn_error).performClick();
		AppSteps.next(main, RegisterActivity.class);
		main.findViewById(R.id.btn_collect).performClick();
		AppSteps.next(main, RegisterActivity.class);
		shadowOf(list).performItemClick(0);
		AppSteps.next(main, TestActivity.class);
	}

	private static TestActivity openChapter(MainActivity main) throws Exception {
		// Brings the main screen back to the front before the first chapter is clicked, as when an
		// earlier practice screen has closed.
		returnTo(main);
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(0);
		return AppSteps.next(main, TestActivity.class);
	}

	/** Opens the book's first chapter (its card marks the unanswered question), deletes the question shown, goes back. */
	private static ListView deleteFirstQuestion(CollectOrErrorAcivity books, String title, String before, String after) throws Exception {
		ListView list = (ListView) books.findViewById(R.id.list_chapter);
		shadowOf(list).performItemClick(0);
		TestActivity test = AppSteps.next(books, TestActivity.class);
		assertEquals(title, text(test, R.id.tv_chapter));
		assertEquals(before, text(test, R.id.btn_card));
		test.findViewById(R.id.btn_card).performClick();
		idle();
		assertEquals(color(R.color.blue), ((TextView) ((GridView) test.findViewById(R.id.gv_itcard_child_choice)).getChildAt(0)).getCurrentTextColor());
		test.findViewById(R.id.btn_delete).performClick();
		// Deleting the shown question changes the counter from before to after, such as 1/2 to 1/1
		// in the wrong book; a second of looper time passes before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(after, text(test, R.id.btn_card));
		test.findViewById(R.id.btn_back).performClick();
		// The result the practice screen set when finishing is handed back to the book by hand,
		// and idle then lets the book refresh its list.
		shadowOf(books).receiveResult(test.getIntent(), shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
		idle();
		return list;
	}

	private static CollectOrErrorAcivity openBook(MainActivity main, int button) throws Exception {
		// Brings the main screen back to the front, then clicks the given book button and returns
		// the book screen it opens.
		returnTo(main);
		main.findViewById(button).performClick();
		return AppSteps.next(main, CollectOrErrorAcivity.class);
	}

	/** The count the wrong or collected book shows for the first chapter. */
	private static String bookCount(MainActivity main, int button) throws Exception {
		return text(((ListView) openBook(main, button).findViewById(R.id.list_chapter)).getChildAt(0), R.id.tv_num);
	}

	/** The main screen comes back to the front (pause and resume, as when the screen above it closes). */
	private static void returnTo(Activity a) {
		// Pause and then resume drive the activity's lifecycle callbacks directly, without
		// starting any other activity.
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		idle();
	}

	/** The page of question number n among the pager's pages. */
	private static View page(TestActivity test, int n) {
		// idle runs first so that pages added after the last click exist; pages are matched by the
		// number prefix of their question text, and their order as children is not relied on.
		idle();
		ViewGroup pager = (ViewGroup) test.findViewById(R.id.vp_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (text(p, R.id.tv_ques).startsWith(n + ".")) {
				return p;
			}
		}
		throw new AssertionError("no page " + n);
	}

	/** A finger drags the pager from right to left. */
	private static void swipe(ViewPager pager) {
		// Ten events make the drag: down at 90 percent of the width, eight moves 10 ms apart that
		// each go 10 percent further left (move 8 is at 0.9 - 0.8 = 0.1), and up at 90 ms; one
		// second of looper time then lets the pager settle.
		long t = SystemClock.uptimeMillis();
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static PopupWindow popup() {
		// The popup most recently shown in the application, which here is the course list.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int color(int res) {
		// Resolves a color resource to its int value so that it can be compared with
		// getCurrentTextColor.
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}
}
