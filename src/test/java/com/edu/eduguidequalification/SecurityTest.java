/*
 * Covers two ways from LoginActivity to SecurityActivity: an account bound to another device,
 * which raises a dialog offering to bind this one, and the forgotten-password button. Accounts are
 * made with LoginTest.account; its last argument is false where the account has no questions and
 * the dialog binds at once, and true where SecurityActivity asks for the three answers. After
 * binding, the token saved for the account must equal LoginTest.token(). The last test checks that
 * UserSecurityDataDao gives null for an id or a question it does not list.
 */
package com.edu.eduguidequalification;

import static com.edu.eduguidequalification.AppSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.UserSecurityDataDao;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Binding an account to this device, and the forgotten password, through the security screen. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void bindToThisDeviceWithPasswordWhenAccountHasNoQuestions() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		// Saving the account with a different device token is what makes login offer to bind this
		// device.
		LoginTest.account(name, "pass123", "another-phone", false);
		LoginTest.type(login, name, "pass123");
		Dialog dialog = bindDialog();
		dialog.findViewById(R.id.btn_yes).performClick();
		AppSteps.next(login, MainActivity.class);
		// Binding moved the account's saved token to this device's token.
		assertEquals(LoginTest.token(), tokenOf(name));
		assertTrue(PreferenceHelpers.getInstance(login).getBooleanValue("login_flag"));
	}

	@Test
	public void bindToThisDeviceWithTheThreeAnswers() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		LoginTest.account(name, "pass123", "another-phone", true);
		LoginTest.type(login, name, "pass123");
		bindDialog().findViewById(R.id.btn_yes).performClick();
		SecurityActivity security = AppSteps.next(login, SecurityActivity.class);
		// In this mode the submit button reads as bind and the three saved questions are shown,
		// not chosen.
		assertEquals("绑定", ((TextView) security.findViewById(R.id.btn_yes)).getText().toString());
		assertEquals("您父亲的姓名是？", text(security, R.id.et_ques1));
		assertEquals("您小学班主任的姓名是？", text(security, R.id.et_ques2));
		assertEquals("您最喜欢的颜色是？", text(security, R.id.et_ques3));
		RegisterTest.answer(security, "李梅", "张老师", "蓝色");
		security.findViewById(R.id.btn_yes).performClick();
		AppSteps.next(security, MainActivity.class);
		assertEquals(LoginTest.token(), tokenOf(name));
		PreferenceHelpers prefs = PreferenceHelpers.getInstance(security);
		assertTrue(prefs.getBooleanValue("login_flag") && prefs.getBooleanValue("is_set_security"));
		// The third question's id is kept on the device, as the string "9".
		assertEquals("9", prefs.getStringValue("user_ques_three"));
	}

	@Test
	public void forgotPasswordResetsWithTheAnswers() throws Exception {
		LoginActivity login = AppSteps.start();
		String name = AppSteps.newName();
		// The account is already bound to this device, so only the forgotten-password path is
		// tested.
		LoginTest.account(name, "old123", LoginTest.token(), true);
		login.findViewById(R.id.btn_forgot).performClick();
		// With no name typed the button is refused with a toast and no screen opens.
		AppSteps.waitToast("请输入用户名");
		((EditText) login.findViewById(R.id.et_user_name)).setText(name);
		login.findViewById(R.id.btn_forgot).performClick();
		SecurityActivity security = AppSteps.next(login, SecurityActivity.class);
		assertEquals("找回密码", text(security, R.id.title));
		assertEquals("您父亲的姓名是？", text(security, R.id.et_ques1));
		assertEquals("您最喜欢的颜色是？", text(security, R.id.et_ques3));
		((EditText) security.findViewById(R.id.et_ques4)).setText("new123");
		RegisterTest.answer(security, "李梅", "王老师", "蓝色");
		security.findViewById(R.id.btn_yes).performClick();
		// A wrong second answer leaves the screen open and the password unchanged.
		AppSteps.waitToast("密保答案错误");
		assertFalse(security.isFinishing());
		RegisterTest.answer(security, "李梅", "张老师", "蓝色");
		security.findViewById(R.id.btn_yes).performClick();
		AppSteps.waitToast("密码重置成功！");
		assertTrue(security.isFinishing());
		assertEquals(AppSteps.md5("new123"), AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0).getString("pass"));
		// The new password now logs in.
		AppSteps.login(login, name, "new123");
	}

	@Test
	public void questionNotInTheListHasNoTitleOrId() throws Exception {
		AppSteps.start();
		UserSecurityDataDao questions = UserSecurityDataDao.getInstance(RuntimeEnvironment.getApplication());
		assertNull(questions.getTitle("99"));
		assertNull(questions.getQid("您最喜欢的城市是？"));
	}

	/** Waits for the login screen's dialog offering to bind the account to this device. */
	static Dialog bindDialog() throws Exception {
		// The dialog appears only after the asynchronous login answer, so this polls until the
		// latest dialog is a CustomerDialog.
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof CustomerDialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("该账号已绑定其他设备，是否绑定本机？", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		return dialog;
	}

	static String tokenOf(String name) throws Exception {
		// Reads the token saved for the account from the first user record.
		return AppSteps.stub("state?user=" + name).getJSONArray("users").getJSONObject(0).getString("token");
	}
}
