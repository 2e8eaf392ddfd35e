/*
 * Exercises RegisterActivity opened from the login screen: the checks on name and passwords, a
 * name already taken, and the SecurityActivity that follows a successful registration, both when
 * three questions are answered and when it is cancelled. Results are checked both on the account
 * record read through AppSteps.stub and in PreferenceHelpers. The static helpers build on one
 * another: openRegister gives the screen, type fills and submits it, pick and answer drive the
 * security screen; answer is also used by SecurityTest.
 */
package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.PreferenceHelpers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen, then the security questions of the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerRefusesBadEntriesThenSetsQuestionsAndOpensMain() throws Exception {
		RegisterActivity register = openRegister();
		String name = AppSteps.newName();
		// Each pair is a name and the toast it must cause; the passwords always differ, so the
		// last entry, a valid fresh name, is refused only for the mismatch.
		String[][] refused = { { "", "请输入用户名" }, { "abcdefghijk", "用户名输入过长" }, { "ab_12", "请输入合法的用户名" },
				{ name, "两次密码不一致，请重新输入!" } };
		for (String[] entry : refused) {
			type(register, entry[0], "pass123", "pass124");
			AppSteps.waitToast(entry[1]);
		}
		// None of the refused entries started another screen.
		assertNull(shadowOf(register).getNextStartedActivity());
		// optInt yields 0 when the key is missing, so this holds whether the record omits flag or
		// sends 0 for the fresh name.
		assertEquals(0, AppSteps.stub("state?user=" + name).optInt("flag"));
		String taken = AppSteps.newName();
		AppSteps.register(taken, "other1");
		type(register, taken, "pass123", "pass123");
		AppSteps.waitToast("该用户名已被注册");
		assertNull(shadowOf(register).getNextStartedActivity());

		// Same name, matching passwords: registration goes through and opens the security screen.
		type(register, name, "pass123", "pass123");
		SecurityActivity security = AppSteps.next(register, SecurityActivity.class);
		assertTrue(security.findViewById(R.id.btn_cancel).isShown());
		// Each list maps the chosen row to the question text shown in its field.
		assertEquals("您母亲的姓名是？", pick(security, R.id.btn_one, 0));
		assertEquals("您初中就读的学校是？", pick(security, R.id.btn_two, 1));
		assertEquals("您第一只宠物的名字是？", pick(security, R.id.btn_three, 3));
		answer(security, "王芳", "实验中学", "小白");
		security.findViewById(R.id.btn_yes).performClick();
		AppSteps.next(security, MainActivity.class);

		JSONObject user = AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0);
		// Rows 0, 1 and 3 of the three lists are saved as question ids 1, 6 and 12, so each list
		// holds its own questions and ids are not row positions.
		assertEquals("[\"1\",\"6\",\"12\"]", user.getJSONArray("questions").toString());
		assertEquals("[\"王芳\",\"实验中学\",\"小白\"]", user.getJSONArray("answers").toString());
		assertEquals(AppSteps.md5("pass123"), user.getString("pass"));
		PreferenceHelpers prefs = PreferenceHelpers.getInstance(security);
		assertTrue(prefs.getBooleanValue("is_set_security"));
		// The second question's id is also kept on the device, as the string "6".
		assertEquals("6", prefs.getStringValue("user_ques_two"));
		assertEquals(user.getString("usid"), prefs.getStringValue("usid"));
		assertEquals(AppSteps.md5("pass123"), prefs.getStringValue("password"));
	}

	@Test
	public void cancelOnSecurityScreenOpensMainWithQuestionsUnset() throws Exception {
		RegisterActivity register = openRegister();
		String name = AppSteps.newName();
		// A three-character password is accepted.
		type(register, name, "pw1", "pw1");
		SecurityActivity security = AppSteps.next(register, SecurityActivity.class);
		security.findViewById(R.id.btn_cancel).performClick();
		AppSteps.next(security, MainActivity.class);
		assertFalse(PreferenceHelpers.getInstance(security).getBooleanValue("is_set_security"));
		// Cancelling leaves the security flag false and saves no questions.
		assertTrue(AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0).isNull("questions"));
	}

	static RegisterActivity openRegister() throws Exception {
		LoginActivity login = AppSteps.start();
		login.findViewById(R.id.btn_register).performClick();
		return AppSteps.next(login, RegisterActivity.class);
	}

	static void type(RegisterActivity register, String name, String password, String again) {
		// Clearing toasts first stops a message from the previous entry from satisfying the next
		// wait.
		ShadowToast.reset();
		((EditText) register.findViewById(R.id.et_user_name)).setText(name);
		((EditText) register.findViewById(R.id.et_pass_word)).setText(password);
		((EditText) register.findViewById(R.id.et_re_pass_word)).setText(again);
		register.findViewById(R.id.btn_register).performClick();
	}

	/** Opens a question list of the security screen, picks a row and returns what the question field shows. */
	static String pick(SecurityActivity security, int button, int row) {
		security.findViewById(button).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list);
		// populateItems makes the ListView build its rows from the adapter, so the count check and
		// the shadow's item click work; each list offers four questions.
		shadowOf(list).populateItems();
		assertEquals(4, list.getCount());
		shadowOf(list).performItemClick(row);
		// Maps the pressed button to the field that shows its chosen question.
		int field = button == R.id.btn_one ? R.id.et_ques1 : button == R.id.btn_two ? R.id.et_ques2 : R.id.et_ques3;
		return ((TextView) security.findViewById(field)).getText().toString();
	}

	static void answer(Activity security, String one, String two, String three) {
		((EditText) security.findViewById(R.id.et_answ1)).setText(one);
		((EditText) security.findViewById(R.id.et_answ2)).setText(two);
		((EditText) security.findViewById(R.id.et_answ3)).setText(three);
	}
}
