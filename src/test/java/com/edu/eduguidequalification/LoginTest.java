/*
 * Robolectric tests of login against the stub server, each beginning with AppSteps.start. They
 * cover a successful login and what it stores, empty fields and a wrong password, the automatic
 * login on the next start, visitor mode, and a second user logging in after the first user's
 * password was reset elsewhere. Accounts and purchases are made directly on the stub, and bought()
 * reads the app's course table to see which purchases the app took over.
 */
package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.model.ClassDataModel;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen's jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginStoresProfileAndOpensMain() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		// Registered with security questions, so is_set_security and the question ids can be
		// checked after login.
		String usid = account(name, "pass123", token(), true);
		AppSteps.stub("buy?user=" + name + "&course=1;3");
		MainActivity main = AppSteps.login(login, name, "pass123");
		PreferenceHelpers prefs = PreferenceHelpers.getInstance(main);
		assertEquals(usid, prefs.getStringValue("usid"));
		// The app stores the MD5 of the password, the same digest account() sent.
		assertEquals(AppSteps.md5("pass123"), prefs.getStringValue("password"));
		assertEquals("未认证", prefs.getStringValue("usstuflag"));
		assertTrue(prefs.getBooleanValue("login_flag") && prefs.getBooleanValue("is_set_security"));
		assertEquals("2 5 9", prefs.getStringValue("user_ques_one") + " " + prefs.getStringValue("user_ques_two") + " "
				+ prefs.getStringValue("user_ques_three"));
		// Courses 1 and 3 show as bought with server version 1; the other two stay at 0/0.
		assertEquals("1:1/1 2:0/0 3:1/1 4:0/0 ", bought());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldSendsNothing() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		AppSteps.register(name, "right1");
		// Each pair leaves one field empty; the login button must then send nothing, so no dialog
		// and no toast appear.
		String[][] empty = { { name, "" }, { "", "right1" } };
		for (String[] entry : empty) {
			type(login, entry[0], entry[1]);
			// idle() is true at once, so this runs the main looper a single time before the
			// checks.
			AppSteps.waitUntil(idle());
			assertNull(ShadowDialog.getLatestDialog());
			assertNull(ShadowToast.getTextOfLatestToast());
		}
		type(login, name, "wrong1");
		AppSteps.waitToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(PreferenceHelpers.getInstance(login).getBooleanValue("login_flag"));
	}

	@Test
	public void nextStartLogsInAgainInTheBackground() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		AppSteps.register(name, "pass123");
		AppSteps.login(login, name, "pass123");
		// The purchase changes on the stub after this login, so only a new login can bring it into
		// the app.
		AppSteps.stub("buy?user=" + name + "&course=2");
		LoginActivity again = AppSteps.start();
		AppSteps.next(again, MainActivity.class);
		// With a saved login, the login screen goes straight on to the main screen and closes
		// itself.
		assertTrue(again.isFinishing());
		// The background login updates the course table to the new purchase, course 2 only.
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bought().equals("1:0/0 2:1/1 3:0/0 4:0/0 ");
			}
		});
	}

	@Test
	public void visitorOpensMainAsVisitor() throws Exception {
		LoginActivity login = AppSteps.start();
		login.findViewById(R.id.brn_visitor).performClick();
		MainActivity main = AppSteps.next(login, MainActivity.class);
		main.findViewById(R.id.radio_set).performClick();
		AppSteps.waitUntil(idle());
		assertEquals("立即注册", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertTrue(PreferenceHelpers.getInstance(main).getBooleanValue("visitor"));
		assertFalse(PreferenceHelpers.getInstance(main).getBooleanValue("login_flag"));
	}

	/** A's password is reset on another phone; the next start, offline, sends A back to login keeping A's data; B logs in. */
	@Test
	public void otherUserLoginRestoresShippedDatabase() throws Exception {
		LoginActivity login = AppSteps.start();
		String a = AppSteps.newName(), b = AppSteps.newName();
		account(a, "passA", token(), true);
		AppSteps.stub("buy?user=" + a + "&course=2");
		AppSteps.login(login, a, "passA");
		assertEquals("1:0/0 2:1/1 3:0/0 4:0/0 ", bought());
		// The password is reset with the same answers account() set, as the other phone would do.
		AppSteps.server("androidlog/backpass.ashx", answers(new JSONObject().put("funFlag", 0).put("uslogname", a)
				.put("uspass", AppSteps.md5("newA"))).toString());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the next start cannot log in again and must fall back to the
		// login screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		final LoginActivity again = AppSteps.start();
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !PreferenceHelpers.getInstance(again).getBooleanValue("login_flag");
			}
		});
		login = AppSteps.next(again, LoginActivity.class);
		assertEquals("1:0/0 2:1/1 3:0/0 4:0/0 ", bought());
		shadowOf(cm).setActiveNetworkInfo(network);

		String usidB = account(b, "passB", token(), false);
		AppSteps.stub("buy?user=" + b + "&course=4");
		AppSteps.login(login, b, "passB");
		assertEquals(usidB, PreferenceHelpers.getInstance(login).getStringValue("usid"));
		// B's login leaves only course 4 bought; A's course 2 is gone.
		assertEquals("1:0/0 2:0/0 3:0/0 4:1/1 ", bought());
	}

	/** An account made on the stub as the register screen would, from the device with this token, with questions 2, 5, 9 if asked. */
	static String account(String name, String password, String token, boolean questions) throws Exception {
		String usid = AppSteps.server("androidlog/getuserinfo.ashx", new JSONObject().put("uslogname", name)
				.put("uspass", AppSteps.md5(password)).put("ustoken", token).put("funflag", 0).toString()).getString("usid");
		if (questions) {
			JSONObject set = new JSONObject().put("funFlag", 0).put("usid", usid).put("ustoken", token).put("uspqa", "2")
					.put("uspqb", "5").put("uspqc", "9");
			assertEquals(1, AppSteps.server("androidlog/setsecurity.ashx", answers(set).toString()).getInt("flag"));
		}
		return usid;
	}

	/** The answers account() sets. */
	static JSONObject answers(JSONObject body) throws Exception {
		// JSONObject.put returns the same object, so the answers are added to body itself and body
		// is returned.
		return body.put("uspaa", "李梅").put("uspab", "张老师").put("uspac", "蓝色");
	}

	static String token() {
		// This is the device token that AppSteps.start waits for; account() sends it so the
		// account belongs to this device.
		return PreferenceHelpers.getInstance(RuntimeEnvironment.getApplication()).getStringValue("ustoken");
	}

	/** TB_CLASS as "id:IS_BUY/SUBJECT_SERVER_VERION " per course. */
	static String bought() {
		StringBuilder s = new StringBuilder();
		for (ClassData c : ClassDataModel.getInstance(RuntimeEnvironment.getApplication()).getAllDatas()) {
			// Every entry ends with a space, which is why the expected strings have a trailing
			// space.
			s.append(c.getId()).append(':').append(c.getIsBuy()).append('/').append(c.getSubjectServerVersion()).append(' ');
		}
		return s.toString();
	}

	static void type(LoginActivity login, String name, String password) {
		// Cleared first, so toast checks after this attempt see only its own toasts.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.et_user_name)).setText(name);
		((EditText) login.findViewById(R.id.et_pass_word)).setText(password);
		login.findViewById(R.id.btn_longin).performClick();
	}

	static Callable<Boolean> idle() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		};
	}
}
