/*
 * Drives the main screen and its settings tab under Robolectric the way a user would. It covers
 * switching tabs, the double back press, the account state shown in settings, and the rows for
 * student authentication, password change, security questions and sharing. Most tests get a
 * logged-in MainActivity from settings(), which registers an account through AppSteps, logs in on
 * LoginActivity, waits for the activity it starts and builds MainActivity from that intent.
 * Sub-screens are opened with open(), which pauses the main controller; a later main.resume() is
 * what lets the settings labels show the new state, as the assertions after it expect. Effects on
 * the account are read back through AppSteps.stub and state().
 */
package com.edu.eduguidequalification;

import static com.edu.eduguidequalification.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.edu.eduguidequalification.conmmon.PreferenceHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and the settings tab's jobs, as a new user (or a visitor) does them. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	/**
	 * Clicks a tab's radio button and idles the main looper so posted work, such as the fragment
	 * switch, has run before the shared rl_content container is returned and inspected.
	 */
	private static View tab(Activity main, int radio) {
		main.findViewById(radio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(R.id.rl_content);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives the resource id the view's background was created from, so tests can compare it with
	 * R.drawable constants instead of comparing Drawable instances.
	 */
	private static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Takes the first entry of the users array that AppSteps.stub returns for this name; the tests
	 * treat it as that account's saved record (password hash, flags, requests, questions).
	 */
	private static JSONObject state(String name) throws Exception {
		return AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0);
	}

	/** Logs a new account in and opens the settings tab; the controller pauses and resumes it as other screens come and go. */
	private static ActivityController<MainActivity> settings(String name, String password) throws Exception {
		final LoginActivity login = AppSteps.start();
		AppSteps.register(name, password);
		type(login, R.id.et_user_name, name);
		type(login, R.id.et_pass_word, password);
		login.findViewById(R.id.btn_longin).performClick();
		// A one-element array lets the anonymous Callable hand the intent out, since it can only
		// capture effectively final locals.
		final Intent[] started = new Intent[1];
		// Login finishes asynchronously, so this polls until the login screen has started another
		// activity; getNextStartedActivity removes the intent it returns, which is why the first
		// non-null one is kept here rather than asked for again.
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(login).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// setup() takes the activity through create, start and resume, so the controller handed
		// back is resumed and can later be paused by open().
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
		tab(main.get(), R.id.radio_set);
		return main;
	}

	/** Taps a settings row and returns the screen it opens, the main screen paused behind it. */
	private static <T extends Activity> T open(ActivityController<MainActivity> main, int row, Class<T> type) throws Exception {
		main.get().findViewById(row).performClick();
		T next = AppSteps.next(main.get(), type);
		// Pausing only after next() has found the new screen matches the main screen going to the
		// background; callers resume it once the sub-screen is done to see refreshed labels.
		main.pause();
		return next;
	}

	/** Picks a question from the list the button opens. */
	private static void pick(Activity a, int button, int row) {
		a.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
		// The click goes to the ListView itself with a null view and the row index also used as
		// the id; the popup must then be closed, so the item handler is expected to dismiss it.
		list.performItemClick(null, row, row);
		assertFalse(popup.isShowing());
	}

	@Test
	public void tabsSwitchAndKeepFragmentsAndBackTwiceCloses() throws Exception {
		// The study tab is the one showing when the main screen first appears.
		MainActivity main = AppSteps.newUser("pass123");
		View study = main.findViewById(R.id.list_chapter);
		assertTrue(study.isShown());
		assertTrue(tab(main, R.id.radio_test).findViewById(R.id.list_test).isShown());
		assertFalse(study.isShown());
		assertTrue(tab(main, R.id.radio_set).findViewById(R.id.lay_share).isShown());
		// assertSame shows that returning to the study tab shows the very same list view, so its
		// fragment was kept rather than rebuilt.
		assertSame(study, tab(main, R.id.radio_study).findViewById(R.id.list_chapter));
		assertTrue(study.isShown());
		assertFalse(main.findViewById(R.id.lay_share).isShown());

		// The first back press only shows a toast and leaves the activity running; only the second
		// press finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsShowUserStateKeptAcrossStarts() throws Exception {
		String name = AppSteps.newName();
		MainActivity main = settings(name, "pass123").get();
		assertEquals(name, text(main, R.id.tv_user_name));
		// For a logged-in account the name label is disabled; for a visitor the same view is a
		// link to registration.
		assertFalse(main.findViewById(R.id.tv_user_name).isEnabled());
		assertEquals("未认证", text(main, R.id.tv_renzheng));
		assertEquals(R.drawable.set_user_shape, drawable(main.findViewById(R.id.tv_renzheng)));
		assertEquals("未设置", text(main, R.id.tv_mibao));
		CheckBox sex = (CheckBox) main.findViewById(R.id.user_sex);
		// A new account starts with the girl image; one click checks the box and swaps the
		// background to the boy image.
		assertEquals(R.drawable.image_girl, drawable(sex));
		sex.performClick();
		assertEquals(R.drawable.image_boy, drawable(sex));

		String token = PreferenceHelpers.getInstance(main).getStringValue("ustoken");
		String id = PreferenceHelpers.getInstance(main).getStringValue("usid");
		// Posts a student-authentication request for the androidlog/ckstu.ashx endpoint, built
		// from the session id and token in preferences plus the details to submit, and the stupass
		// call then passes it for this account.
		AppSteps.server("androidlog/ckstu.ashx", new JSONObject().put("usid", id).put("ustoken", token).put("usname", "张三")
				.put("usstunum", "2024001").put("funflag", "口令").toString());
		AppSteps.stub("stupass?user=" + name);
		// Finishing and starting LoginActivity again lets the app log in by itself; the wait ends
		// once the new authentication state has reached preferences as usstuflag.
		main.finish();
		final PreferenceHelpers prefs = PreferenceHelpers.getInstance(main);
		LoginActivity login = AppSteps.start();
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getStringValue("usstuflag").equals("已通过");
			}
		});
		main = AppSteps.next(login, MainActivity.class);
		tab(main, R.id.radio_set);
		assertEquals(name, text(main, R.id.tv_user_name));
		assertEquals("已通过", text(main, R.id.tv_renzheng));
		assertEquals(R.drawable.set_pass, drawable(main.findViewById(R.id.tv_renzheng)));
		// The sex chosen before the restart is still checked after it.
		assertTrue(((CheckBox) main.findViewById(R.id.user_sex)).isChecked());
		assertEquals(R.drawable.image_boy, drawable(main.findViewById(R.id.user_sex)));
	}

	@Test
	public void visitorSeesRegisterAndEveryRowLeadsToIt() throws Exception {
		LoginActivity login = AppSteps.start();
		login.findViewById(R.id.brn_visitor).performClick();
		MainActivity main = AppSteps.next(login, MainActivity.class);
		tab(main, R.id.radio_set);
		assertEquals("立即注册", text(main, R.id.tv_user_name));
		int[] rows = { R.id.tv_user_name, R.id.lay_study, R.id.lay_shop, R.id.lay_change_password, R.id.lay_set_password,
				R.id.lay_share, R.id.lay_about };
		// Every row, the name label included, must start RegisterActivity; the following null from
		// getNextStartedActivity shows that each click started exactly one activity.
		for (int row : rows) {
			main.findViewById(row).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void studentAuthenticationIsSentAndShowsPending() throws Exception {
		String name = AppSteps.newName();
		ActivityController<MainActivity> main = settings(name, "pass123");
		StudentAuthenticateActivity auth = open(main, R.id.lay_study, StudentAuthenticateActivity.class);
		type(auth, R.id.et_name, "张三");
		type(auth, R.id.et_no, "2024001");
		// Without the teacher code the form is refused on the device, and the account record still
		// has no stuRequest.
		auth.findViewById(R.id.btn_yes).performClick();
		assertEquals("教师口令不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(state(name).isNull("stuRequest"));

		type(auth, R.id.et_teacher_pass, "口令");
		auth.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("认证资料已成功提交，待系统审核。");
		assertEquals("认证中,请耐心等待", text(auth, R.id.text));
		assertFalse(auth.findViewById(R.id.ll_one).isShown());
		JSONObject user = state(name);
		assertEquals("认证中", user.getString("stuflag"));
		// The request is compared as one exact string, so both the values and the key order
		// usname, usstunum, teacherPass are fixed.
		assertEquals("{\"usname\":\"张三\",\"usstunum\":\"2024001\",\"teacherPass\":\"口令\"}", user.getString("stuRequest"));

		auth.finish();
		// Resuming the main controller after the sub-screen finishes is what updates the row's
		// text and background to the pending state.
		main.resume();
		assertEquals("认证中", text(main.get(), R.id.tv_renzheng));
		assertEquals(R.drawable.set_user_renzheng, drawable(main.get().findViewById(R.id.tv_renzheng)));
		// Reopened while pending, the screen shows only the waiting text and hides the submit
		// button.
		auth = open(main, R.id.lay_study, StudentAuthenticateActivity.class);
		assertTrue(auth.findViewById(R.id.text).isShown());
		assertEquals("认证中,请耐心等待", text(auth, R.id.text));
		assertFalse(auth.findViewById(R.id.btn_yes).isShown());
	}

	@Test
	public void changePasswordChecksOldAndNewOneLogsIn() throws Exception {
		String name = AppSteps.newName();
		MainActivity main = settings(name, "pass123").get();
		main.findViewById(R.id.lay_change_password).performClick();
		ChangePasswordActivity change = AppSteps.next(main, ChangePasswordActivity.class);
		type(change, R.id.et_before, "pass123");
		type(change, R.id.et_new, "new456");
		// The two new passwords differ, which is refused on the device before the old password is
		// checked.
		type(change, R.id.et_after, "new457");
		change.findViewById(R.id.btn_yes).performClick();
		assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_before, "wrong1");
		type(change, R.id.et_after, "new456");
		change.findViewById(R.id.btn_yes).performClick();
		// A wrong old password is reported by the server, and the stored hash is still the md5 of
		// the first password.
		AppSteps.waitToast("原密码错误");
		assertEquals(AppSteps.md5("pass123"), state(name).getString("pass"));

		type(change, R.id.et_before, "pass123");
		change.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密码修改成功！");
		assertTrue(change.isFinishing());
		assertEquals(AppSteps.md5("new456"), state(name).getString("pass"));

		// The next start logs in by itself with the kept password.
		main.finish();
		final PreferenceHelpers prefs = PreferenceHelpers.getInstance(main);
		// vrnote is emptied so the wait below has a signal: it only fills again once the automatic
		// login on the next start has run.
		prefs.setStringValue("vrnote", "");
		LoginActivity login = AppSteps.start();
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getStringValue("vrnote").length() > 0;
			}
		});
		assertTrue(prefs.getBooleanValue("login_flag"));
		AppSteps.next(login, MainActivity.class);
	}

	@Test
	public void securityQuestionsSetThenCheckedAndChanged() throws Exception {
		String name = AppSteps.newName();
		ActivityController<MainActivity> main = settings(name, "pass123");
		SecurityActivity sec = open(main, R.id.lay_set_password, SecurityActivity.class);
		// Row 0 of each of the three lists is chosen for the first set of questions.
		pick(sec, R.id.btn_one, 0);
		pick(sec, R.id.btn_two, 0);
		pick(sec, R.id.btn_three, 0);
		type(sec, R.id.et_answ1, "北京");
		type(sec, R.id.et_answ2, "小明");
		type(sec, R.id.et_answ3, "1990");
		sec.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密保设置成功");
		assertTrue(sec.isFinishing());
		JSONObject user = state(name);
		assertEquals("[\"北京\",\"小明\",\"1990\"]", user.getString("answers"));
		// The first question set is kept so the test can later show that the reset saved different
		// questions.
		String firstQuestions = user.getString("questions");
		main.resume();
		assertEquals("已设置", text(main.get(), R.id.tv_mibao));
		assertEquals(R.drawable.set_pass, drawable(main.get().findViewById(R.id.tv_mibao)));

		sec = open(main, R.id.lay_set_password, SecurityActivity.class);
		// With questions already set, ll_zero is shown first, the question buttons are disabled
		// and the saved questions are filled in; the old answers must pass before new ones can be
		// set.
		assertTrue(sec.findViewById(R.id.ll_zero).isShown());
		assertFalse(sec.findViewById(R.id.btn_one).isEnabled());
		assertTrue(text(sec, R.id.et_ques1).length() > 0);
		type(sec, R.id.et_answ1, "上海");
		type(sec, R.id.et_answ2, "小明");
		type(sec, R.id.et_answ3, "1990");
		sec.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密保答案错误");
		// After a wrong answer the hint above the form switches to the again_anwser string.
		assertEquals(sec.getString(R.string.again_anwser), text(sec, R.id.tv_before));

		type(sec, R.id.et_answ1, "北京");
		sec.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密保答案正确!,请重新设置密保");
		// Correct answers hide ll_zero and clear the question fields so a new set can be picked.
		assertFalse(sec.findViewById(R.id.ll_zero).isShown());
		assertEquals("", text(sec, R.id.et_ques1));
		pick(sec, R.id.btn_one, 1);
		pick(sec, R.id.btn_two, 1);
		pick(sec, R.id.btn_three, 1);
		type(sec, R.id.et_answ1, "杭州");
		type(sec, R.id.et_answ2, "小红");
		type(sec, R.id.et_answ3, "2000");
		sec.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密保设置成功");
		assertTrue(sec.isFinishing());
		user = state(name);
		assertEquals("[\"杭州\",\"小红\",\"2000\"]", user.getString("answers"));
		// Choosing row 1 in each list saves a question set different from the first.
		assertFalse(firstQuestions.equals(user.getString("questions")));
		main.resume();
		assertEquals("已设置", text(main.get(), R.id.tv_mibao));
	}

	@Test
	public void shareHandsTitleTextAndLinkToChooser() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		tab(main, R.id.radio_set);
		File icon = new File(GuideCacheManager.getIconCacheDir(), "icon.png");
		// The cached icon is deleted first, so its length after the click proves the share tap
		// wrote it again.
		icon.delete();
		main.findViewById(R.id.lay_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT, which carries the
		// subject and the text with the download link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("导游资格证考试神器", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("悄悄给你介绍一款导游资格证考试神器，相当好用的，一般人我不告诉她哦！ http://update.example/dl/app.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(icon.length() > 0);
	}
}
