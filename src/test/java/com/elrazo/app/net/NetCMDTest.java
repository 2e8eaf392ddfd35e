package com.elrazo.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.edu.eduguidequalification.AppSteps;
import com.elrazo.TestPeer;
import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.entity.BaseStringEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** AsyncNetCMD and NetCMD against a peer on 127.0.0.1: form, string body, multipart upload, non-200 answers and the request after them, a full pool. */
@RunWith(RobolectricTestRunner.class)
public class NetCMDTest {
	private HttpServer peer;
	private Activity dialogOwner;

	@Before
	public void startPeer() throws Exception {
		peer = TestPeer.start();
	}

	@After
	public void stopPeer() {
		peer.stop(0);
	}

	@Test
	public void sendsFormStringAndMultipartAndReportsServerErrors() throws Exception {
		// The form body is UTF-8 and URL-encoded: 张三 goes out as the six bytes E5 BC A0 E4 B8 89.
		List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("name", "张三"));
		assertEquals("name=%E5%BC%A0%E4%B8%89", call(entity("/form", form, null, null), true).getString("body"));
		// A string entity's body is sent as it stands, and the peer echoes it back.
		BaseStringEntity json = new BaseStringEntity() {
			{
				url = TestPeer.url(peer, "/string");
			}

			public String getStringBody() {
				return "{\"a\":1}";
			}
		};

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("file text".getBytes());
		out.close();
		HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
		bitmaps.put("a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("f.txt", file);
		// Each body kind is checked through both AsyncNetCMD and NetCMD.
		for (boolean async : new boolean[] { true, false }) {
			assertEquals("{\"a\":1}", call(json, async).getString("body"));
			String body = call(entity("/upload", form, bitmaps, files), async).getString("body");
			// Bitmaps become parts named pic1 onward, and files become parts named file1 onward. A
			// bitmap goes out as PNG, so its part carries the signature byte 0x89 followed by PNG.
			assertTrue(body, body.contains("name=\"name\"") && body.contains("name=\"pic1\"; filename=\"a.png\"")
					&& body.contains("\u0089PNG") && body.contains("name=\"file1\"; filename=\"f.txt\"") && body.contains("file text"));
			// Files without bitmaps must still go out as multipart.
			body = call(entity("/upload", form, null, files), async).getString("body");
			assertTrue(body, body.contains("name=\"file1\"; filename=\"f.txt\"") && body.contains("file text"));
		}
		// NetCMD posts even a plain form.
		assertEquals("POST", call(entity("/form", form, null, null), false).getString("method"));

		// A 500 and a 404 both give the same server-error message through onConnectionError.
		assertEquals("服务器出错", call(entity("/code/500", form, null, null), true).getString("error"));
		assertEquals("服务器出错", call(entity("/code/404", form, null, null), false).getString("error"));
		// the error answers gave their connections back: the next request goes through
		assertEquals("POST", call(entity("/form", form, null, null), true).getString("method"));
	}

	@Test
	public void requestRejectedByTheFullPoolIsReportedAndClosesItsDialog() throws Exception {
		final CountDownLatch hold = new CountDownLatch(1);
		Runnable busy = new Runnable() {
			public void run() {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			}
		};
		// The pools are shut down first, so the sixteen busy tasks below land in new ones that
		// they fill exactly.
		NetCMD.shutdownThreadPool();
		AsyncNetCMD.shutdownThreadPool();
		// six running and ten queued fill each pool
		for (int i = 0; i < 16; i++) {
			NetCMD.getThreadPool().execute(busy);
			AsyncNetCMD.getThreadPool().execute(busy);
		}
		try {
			// A request the full pool turns away must reach onConnectionError rather than wait.
			assertEquals("网络出问题啦", call(entity("/form", null, null, null), false).getString("error"));
			// dialogOwner is set only from here on, so only the next call shows a progress dialog.
			dialogOwner = Robolectric.buildActivity(Activity.class).setup().get();
			assertEquals("网络出问题啦", call(entity("/form", null, null, null), true).getString("error"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// The busy tasks are released even when an assert fails, so the pools drain.
			hold.countDown();
		}
	}

	private BaseEntity entity(final String path, final List<NameValuePair> params, final HashMap<String, Bitmap> bitmaps,
			final HashMap<String, File> files) {
		return new BaseEntity() {
			{
				url = TestPeer.url(peer, path);
			}

			public List<NameValuePair> createReqParams() {
				return params;
			}

			public HashMap<String, Bitmap> getBitmaps() {
				return bitmaps;
			}

			public HashMap<String, File> getFiles() {
				return files;
			}
		};
	}

	/** Sends through AsyncNetCMD (answer on the main thread; with a progress dialog once dialogOwner is set) or NetCMD (answer on its pool thread); the answer, or {"error": message}. */
	private JSONObject call(BaseEntity entity, boolean async) throws Exception {
		// The answer may come on a pool thread, so it goes through a thread-safe queue.
		final BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<JSONObject>();
		NetListener listener = new NetListener() {
			public void onConnectionOpen(String url) {
			}

			public void onConnectionRecieveData(JSONObject json, String url) {
				answers.add(json);
			}

			public void onConnectionError(int type, String message, String url) {
				try {
					// org.json's put throws a checked JSONException, which cannot leave this
					// callback as it is.
					answers.add(new JSONObject().put("error", message));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void onConnectionClose(String url) {
			}

			public void onConnectionFinish(String url) {
			}
		};
		if (async && dialogOwner != null) {
			new AsyncNetCMD(entity, listener).excute(dialogOwner, null, null);
		} else if (async) {
			new AsyncNetCMD(entity, listener).excute();
		} else {
			new NetCMD(entity, listener).excute();
		}
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !answers.isEmpty();
			}
		});
		// Only the first answer is returned; a later callback would stay in the queue.
		return answers.poll();
	}
}
