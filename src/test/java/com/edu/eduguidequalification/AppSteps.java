package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.elrazo.net.req.BaseNetReqManager;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the app's tests share: the stub's test-only calls, waiting for the app's network work, the start and the login. */
public final class AppSteps {
	/**
	 * The counter keeps names distinct even when two calls read the same nanoTime.
	 */
	private static int names;

	private AppSteps() {
	}

	/** A user name no other test has used on the running stub (letters and digits, at most 10). */
	public static String newName() {
		// The remainder is below 36^6, so it takes at most 6 base-36 digits. "u" plus 6 digits
		// plus the counter stays within 10 characters while the counter is below 1000.
		return "u" + Long.toString(System.nanoTime() % 100000000L, 36) + (names++);
	}

	/** The app keeps Context-holding singletons; each Robolectric test starts with a new application. */
	public static void resetSingletons() throws Exception {
		// Only static fields whose type is exactly the class itself are cleared. Every name must
		// still exist, or Class.forName throws.
		String[] classes = { "data.ChapterDataDao", "data.ClassDataDao", "data.ErrorAndCollectDataDao", "data.SubjectDataDao",
				"data.UserSecurityDataDao", "model.ClassDataModel", "model.ChapterModel", "model.SubjectModel",
				"model.ErrorAndCollectModel", "conmmon.ActivityHelpers", "net.ApkUpgradeManager" };
		for (String name : classes) {
			Class<?> c = Class.forName("com.edu.eduguidequalification." + name);
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** A test-only call of the stub server, e.g. stub("buy?user=a&course=1"). */
	public static JSONObject stub(String call) throws Exception {
		return new JSONObject(request("http://127.0.0.1/test/" + call, null));
	}

	/** A call of the back end as the app makes it (JSON body over https). */
	public static JSONObject server(String path, String json) throws Exception {
		return new JSONObject(request("https://server.example/" + path, json));
	}

	private static String request(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// For status 400 and above the error body is read instead, so the stub's JSON still parses
		// and no exception is thrown.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls for up to 20 s at 20 ms intervals. Each round first runs the posted main-thread
		// work so its effects are visible to the check.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits until the activity starts another one and returns that one, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so a later wait won't see the same
				// start again.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Waits for a toast with this text. */
	public static void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared. A toast replaced before a check is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The app's start as a user sees it: welcome screen (guide skipped if shown), then the login screen. */
	public static LoginActivity start() throws Exception {
		// requests still open from an earlier test (version checks) are answered first, with that test's singletons
		Field field = BaseNetReqManager.class.getDeclaredField("mAsyncClient");
		field.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		if (client != null) {
			// Waits until no pool thread is busy. Their callbacks are posted to the main looper,
			// and idling runs them before resetSingletons clears those objects.
			final ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return pool.getActiveCount() == 0;
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		}
		resetSingletons();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View skip = welcome.findViewById(R.id.btn_jump);
		// The skip button exists only when the guide is shown.
		if (skip != null) {
			skip.performClick();
		}
		final PreferenceHelpers prefs = PreferenceHelpers.getInstance(welcome);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getStringValue("ustoken").length() > 0;
			}
		});
		// This moves the main looper's clock 3 s ahead, so delayed posts due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(welcome, LoginActivity.class);
	}

	public static String md5(String text) {
		return new Md5EncryptionUtil(RuntimeEnvironment.getApplication()).getMD5Str(text);
	}

	/** Creates an account on the stub for this device, as the register screen would. */
	public static void register(String name, String password) throws Exception {
		// Uses the device token the welcome screen stored, so the account belongs to this device.
		String token = PreferenceHelpers.getInstance(RuntimeEnvironment.getApplication()).getStringValue("ustoken");
		JSONObject answer = server("androidlog/getuserinfo.ashx", new JSONObject().put("uslogname", name)
				.put("uspass", md5(password)).put("ustoken", token).put("funflag", 0).toString());
		// The answer's text is the failure message when flag isn't 1.
		assertEquals(answer.toString(), 1, answer.getInt("flag"));
	}

	/** Types name and password on the login screen and logs in; returns the main screen. */
	public static MainActivity login(LoginActivity login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_user_name)).setText(name);
		((EditText) login.findViewById(R.id.et_pass_word)).setText(password);
		login.findViewById(R.id.btn_longin).performClick();
		MainActivity main = next(login, MainActivity.class);
		assertNotNull(main);
		return main;
	}

	/** A new account, logged in: the main screen. */
	public static MainActivity newUser(String password) throws Exception {
		LoginActivity login = start();
		String name = newName();
		register(name, password);
		return login(login, name, password);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
