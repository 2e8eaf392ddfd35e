package com.elrazo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;

/** An HTTP peer on 127.0.0.1 for the helper packages' tests: /code/N answers status N, /file/N sends N bytes, any other path echoes the request as JSON (method, type, body as ISO-8859-1). */
public final class TestPeer {
	private TestPeer() {
	}

	public static HttpServer start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = ex.getRequestBody();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					String[] path = ex.getRequestURI().getPath().split("/");
					int code = 200;
					byte[] answer;
					if (path.length == 3 && path[1].equals("file")) {
						answer = new byte[Integer.parseInt(path[2])];
						for (int i = 0; i < answer.length; i++) {
							answer[i] = (byte) i;
						}
					} else {
						code = path.length == 3 && path[1].equals("code") ? Integer.parseInt(path[2]) : 200;
						answer = new JSONObject().put("method", ex.getRequestMethod())
								.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))
								.put("query", String.valueOf(ex.getRequestURI().getQuery()))
								.put("body", body.toString("ISO-8859-1")).toString().getBytes("UTF-8");
					}
					ex.getResponseHeaders().set("Content-Type", path.length == 3 && path[1].equals("file") ? "application/octet-stream" : "application/json");
					ex.sendResponseHeaders(code, answer.length);
					OutputStream out = ex.getResponseBody();
					out.write(answer);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
