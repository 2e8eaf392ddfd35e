package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.edu.eduguidequalification.conmmon.PreferenceHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's jobs against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginStoresProfileAndOpensMain() throws Exception {
		MainActivity main = AppSteps.newUser("pass123");
		PreferenceHelpers prefs = PreferenceHelpers.getInstance(main);
		assertTrue(prefs.getStringValue("usid").length() > 0);
		assertEquals("未认证", prefs.getStringValue("usstuflag"));
		assertTrue(prefs.getBooleanValue("login_flag"));
	}
}
