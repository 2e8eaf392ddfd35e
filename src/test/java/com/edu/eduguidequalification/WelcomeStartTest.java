package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.view.GuidanceView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: first run through the guide pages to the login screen, second run straight to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {

	@Test
	public void firstStartShowsGuideThenWelcomeThenLogin() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guidance);
		assertTrue(welcome.findViewById(android.R.id.content) != null && pager.getParent().getParent() instanceof GuidanceView);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		Button start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			Button b = (Button) pager.getChildAt(i).findViewById(R.id.btn_experience);
			if (b.isShown()) {
				start = b;
			}
		}
		assertNotNull(start);
		start.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(welcome.findViewById(android.R.id.content));
		assertTrue(welcome.findViewById(R.id.vp_guidance) == null);

		File db = welcome.getDatabasePath("GuideTest.db");
		PreferenceHelpers prefs = PreferenceHelpers.getInstance(welcome);
		long end = System.currentTimeMillis() + 10000;
		while ((!db.exists() || prefs.getStringValue("ustoken").isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(db.exists());
		assertEquals(32, prefs.getStringValue("ustoken").length());

		assertTrue(shadowOf(welcome).getNextStartedActivity() == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(R.id.et_user_name) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_pass_word) instanceof EditText);
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_longin)).getText().toString());
		assertTrue(login.findViewById(R.id.btn_register).isShown());
		assertTrue(((TextView) login.findViewById(R.id.brn_visitor)).isShown());

		ActivityController<WelcomeActivity> started = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Activity second = started.get();
		assertTrue(second.findViewById(R.id.vp_guidance) == null);
		assertFalse(second.isFinishing());
		// back before the 3 s are up: the login screen does not open later
		second.onBackPressed();
		started.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
