/*
 * Checks each request manager type against a local HTTP peer started anew for the test. Every
 * manager subclass below turns each callback into one string in events, and next() waits for and
 * removes the oldest, so the assertions read callbacks in the order they came. The single test
 * runs JSON, string, download and upload calls, then two error statuses, then a run with no active
 * network, where only a toast is expected.
 */
package com.elrazo.net.req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.edu.eduguidequalification.AppSteps;
import com.elrazo.TestPeer;
import com.elrazo.net.req.impl.DownloadNetReqManager;
import com.elrazo.net.req.impl.JsonNetReqManager;
import com.elrazo.net.req.impl.JsonReqEntity;
import com.elrazo.net.req.impl.StringNetReqManager;
import com.elrazo.net.req.impl.UploadNetReqManager;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The loopj request managers against a peer on 127.0.0.1: success, failure with its status text, no network. */
@RunWith(RobolectricTestRunner.class)
public class NetReqManagerTest {
	/**
	 * Filled by the callbacks of the subclasses below and drained oldest-first by next(). A step
	 * that leaves an unexpected event behind makes every later assertion read the wrong entry.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer peer;

	@Before
	public void startPeer() throws Exception {
		peer = TestPeer.start();
	}

	@After
	public void stopPeer() {
		peer.stop(0);
	}

	@Test
	public void managersReportSuccessFailureAndNoNetwork() throws Exception {
		// Method code 2 is expected to give a POST, and code 1 (used through params) a GET, as the
		// echoed methods asserted here show.
		new Json().sendRequest(new JsonReqEntity(context, 2, TestPeer.url(peer, "/json"), "{\"a\":\"中\"}"));
		// The expected body holds the three UTF-8 bytes of 中 (E4 B8 AD) as one char each, which is
		// how the test expects the peer to echo a UTF-8 body.
		assertEquals("json POST application/json {\"a\":\"\u00e4\u00b8\u00ad\"}", next());
		new Json().sendRequest(new JsonReqEntity(context, 2, TestPeer.url(peer, "/code/404"), "{}"));
		// An error status is expected at onConnectionFailure, not onConnectionError, as the code,
		// a comma and the manager's text for that code.
		assertEquals("failure 404,访问地址不存在", next());
		new Text().sendRequest(params(1, "/string", new RequestParams("q", "1")));
		assertTrue(next().startsWith("text {\"method\":\"GET\""));
		new Download().sendRequest(params(1, "/file/30000", null));
		// Progress is only stored and is read into the success line, so this also checks that the
		// last progress callback came before success and had reached 30000 of 30000.
		assertEquals("bytes 30000 progress 30000/30000", next());

		File file = new File(context.getCacheDir(), "up.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("upload text".getBytes());
		out.close();
		RequestParams upload = new RequestParams();
		upload.put("file", file);
		new Upload().sendRequest(params(2, "/upload", upload));
		String answer = next();
		assertTrue(answer, answer.contains("filename=\\\"up.txt\\\"") && answer.contains("upload text"));
		// (?s) lets .* cross the multipart body's line breaks, and \1 requires the last progress
		// to end with two equal numbers: "progress 412/412" matches, "progress 200/412" does not.
		assertTrue(answer, answer.matches("(?s).*progress (\\d+)/\\1$"));
		new Upload().sendRequest(params(2, "/code/500", upload));
		assertEquals("failure 500,服务器内部错误", next());

		// With no active network, the manager is expected to show this toast and make no callback
		// at all.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new Json().sendRequest(new JsonReqEntity(context, 2, TestPeer.url(peer, "/json"), "{}"));
		AppSteps.waitToast("网络不可用，请检查网络设置");
		assertTrue(events.isEmpty());
	}

	private BaseReqParamsEntity params(int method, String path, final RequestParams params) {
		return new BaseReqParamsEntity(context, method, TestPeer.url(peer, path)) {
			public RequestParams getReqParams() {
				return params;
			}
		};
	}

	/** Waits for the next callback a manager gave. */
	private String next() throws Exception {
		// Polls through AppSteps.waitUntil until some callback has added an event, then takes the
		// oldest.
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !events.isEmpty();
			}
		});
		return events.remove(0);
	}

	/**
	 * Each subclass logs onConnectionError with an "error" prefix that no assertion expects, so a
	 * transport error fails a test with its message visible.
	 */
	class Json extends JsonNetReqManager {
		public void onConnectionSuccess(JSONObject data, Header[] headers) {
			events.add("json " + data.getString("method") + " " + data.getString("type") + " " + data.getString("body"));
		}

		public void onConnectionError(String message) {
			events.add("error " + message);
		}

		public void onConnectionFailure(String message, Header[] headers) {
			events.add("failure " + message);
		}
	}

	class Text extends StringNetReqManager {
		public void onConnectionSuccess(String message, Header[] headers) {
			events.add("text " + message);
		}

		public void onConnectionError(String message) {
			events.add("error " + message);
		}

		public void onConnectionFailure(String message, Header[] headers) {
			events.add("failure " + message);
		}
	}

	class Download extends DownloadNetReqManager {
		String progress = "";

		public void onConnectionSuccess(byte[] data, Header[] headers) {
			events.add("bytes " + data.length + " " + progress);
		}

		public void onConnectionProgress(long current, long total) {
			progress = "progress " + current + "/" + total;
		}

		public void onConnectionError(String message) {
			events.add("error " + message);
		}

		public void onConnectionFailure(String message, Header[] headers) {
			events.add("failure " + message);
		}
	}

	class Upload extends UploadNetReqManager {
		String progress = "";

		public void onConnectionSuccess(byte[] data, Header[] headers) {
			events.add(new String(data) + " " + progress);
		}

		public void onConnectionProgress(long current, long total) {
			progress = "progress " + current + "/" + total;
		}

		public void onConnectionError(String message) {
			events.add("error " + message);
		}

		public void onConnectionFailure(String message, Header[] headers) {
			events.add("failure " + message);
		}
	}
}
