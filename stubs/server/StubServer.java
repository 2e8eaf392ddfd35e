// Stand-in for the app's back end (https://server.example and the hosts questions/quiz-server/app/update/notice.example):
// users, device tokens, security questions, student authentication, purchases, scores, question banks and apk versions,
// kept in memory. Run: java -cp fastjson-1.2.83.jar stubs/server/StubServer.java <workdir> [--wait]
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final String[] HOSTS = { "server.example", "questions.example", "quiz-server.example", "app.example",
			"update.example", "notice.example", "guide-server.example", "localhost" };
	static final String STORE_PASS = "changeit";
	static final String[] COURSES = { "", "全国基础", "地方基础", "导游业务", "法律法规" };
	static final String[][] CHAPTERS = { { "101", "中国历史文化" }, { "102", "中国旅游地理" }, { "103", "中国民族民俗" },
			{ "104", "中国宗教文化" }, { "201", "地方历史沿革" }, { "202", "地方旅游资源" }, { "203", "地方风物特产" },
			{ "301", "导游服务概述" }, { "302", "团队接待程序" }, { "303", "导游服务技能" }, { "401", "旅游法" },
			{ "402", "旅行社条例" }, { "403", "导游人员管理规定" } };
	static final int PRICE = 20; // 元 per course, as the shop screen shows
	static final String SIGN_KEY = "stub-sign-key";
	static final Set<String> USER_CALLS = Set.of("androidlog/setsecurity.ashx", "androidlog/cksecurity.ashx", "androidlog/ckstu.ashx",
			"androidlog/upmark.ashx", "androidlog/uppass.ashx", "androidlog/gettopicfile.ashx", "pb/pbgetstring.ashx");
	static final String STU_NONE = "未认证", STU_PENDING = "认证中", STU_PASSED = "已通过";

	static class User {
		String id, name, pass, token, stu = STU_NONE;
		String[] qs, as; // security question ids and answers, null until set
		JSONObject stuRequest;
		Set<Integer> courses = new TreeSet<>();
		JSONArray scores = new JSONArray();
	}

	static class Question {
		int id, type, chapter, since, removed; // since: bank version that added it (0 = shipped in the app's DB); removed: version that dropped it
		String text, options, answer, analysis;
	}

	// ---- state (guarded by the class lock: every request runs in the synchronized handle) ----
	static Map<String, User> users, usersById;
	static List<Question> questions;
	static JSONArray orders;
	static Map<String, byte[]> files;
	static Map<String, Integer> failNext;
	static int[] bankVersion;
	static int nextUserId, nextOrder, nextFile, apkVersion;
	static String apkNote;

	static void reset() {
		users = new LinkedHashMap<>();
		usersById = new HashMap<>();
		questions = new ArrayList<>();
		orders = new JSONArray();
		files = new HashMap<>();
		failNext = new HashMap<>();
		bankVersion = new int[] { 0, 1, 1, 1, 1 };
		nextUserId = 1001;
		nextOrder = 1;
		nextFile = 1;
		apkVersion = 1;
		apkNote = "1.0：首个版本";
		for (String[] c : CHAPTERS) {
			int ch = Integer.parseInt(c[0]);
			int singles = ch == 101 ? 4 : 3;
			for (int n = 1; n <= singles + 2; n++)
				addQuestion(ch, n <= singles ? 1 : 2, ch == 101 ? 0 : 1);
		}
	}

	/** Makes up a short question for the chapter: single choice has 4 options, multi choice 5. */
	static void addQuestion(int chapter, int type, int since) {
		int n = 1;
		for (Question q : questions)
			if (q.chapter == chapter) n++;
		String name = chapterName(chapter);
		Question q = new Question();
		q.id = chapter * 100 + n;
		q.type = type;
		q.chapter = chapter;
		q.since = since;
		q.text = name + "第" + n + "题：下列关于" + name + "的说法，" + (type == 1 ? "正确的是哪一项？" : "正确的有哪些？");
		q.options = type == 1 ? "说法甲<<<说法乙<<<说法丙<<<说法丁" : "说法甲<<<说法乙<<<说法丙<<<说法丁<<<说法戊";
		char a = "ABCD".charAt((chapter + n) % 4);
		q.answer = type == 1 ? String.valueOf(a) : a + "<<<E";
		q.analysis = "本题考查" + name + "，正确答案为" + q.answer.replace("<<<", "、") + "。";
		questions.add(q);
	}

	static String chapterName(int chapter) {
		for (String[] c : CHAPTERS)
			if (c[0].equals(String.valueOf(chapter))) return c[1];
		throw new IllegalArgumentException("no chapter " + chapter);
	}

	// ---- HTTP ----
	static synchronized void handle(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/test/")) {
				JSONObject r;
				try {
					r = test(path.substring(6), query(ex));
				} catch (RuntimeException e) {
					r = reply(0, "bad parameters: " + e);
				}
				send(ex, r.getIntValue("flag") == 1 ? 200 : 400, r);
			} else if (path.endsWith(".ashx")) {
				JSONObject in = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, UTF_8));
				JSONObject r;
				try {
					r = api(path.substring(1), in, (ex instanceof HttpsExchange ? "https://" : "http://") + host(ex));
				} catch (RuntimeException e) { // a missing or malformed field
					r = reply(0, "请求参数错误");
				}
				send(ex, r == null ? 404 : 200, r == null ? reply(0, "未知接口") : r);
			} else if (path.startsWith("/banks/") && files.containsKey(path.substring(7))) {
				download(ex, "bank", "application/json; charset=utf-8", files.get(path.substring(7)));
			} else if (path.equals("/apk/" + apkName())) {
				download(ex, "apk", "application/vnd.android.package-archive", apkBytes());
			} else if (path.equals("/news/news.html") || path.equals("/news/newsphone.html")) {
				send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>考试公告</title></head>"
						+ "<body><h1>导游资格考试公告</h1><p>报名与考试安排以各地考试机构发布的通知为准。</p></body></html>").getBytes(UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void download(HttpExchange ex, String what, String type, byte[] bytes) throws Exception {
		Integer code = failNext.remove(what);
		if (code != null) send(ex, code, "text/plain; charset=utf-8", ("error " + code).getBytes(UTF_8));
		else if (what.equals("bank")) send(ex, 200, type, bytes);
		else { // the apk comes in pieces over a while, as over a phone's network, so a download has a progress to show
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream o = ex.getResponseBody()) {
				for (int i = 0; i < bytes.length; i += 2048) {
					o.write(bytes, i, Math.min(2048, bytes.length - i));
					o.flush();
					Thread.sleep(50);
				}
			}
		}
	}

	/** Answers are written ASCII-only (\\u escapes), so a client reading them in any charset gets the same text. */
	static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", JSON.toJSONString(json, SerializerFeature.BrowserCompatible).getBytes(UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		h = h == null ? "" : h.replaceAll(":\\d+$", "");
		return h.endsWith(".example") ? h : "update.example";
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	static JSONObject reply(int flag, String msg) {
		JSONObject r = new JSONObject(true);
		r.put("flag", flag);
		r.put("msginfo", msg);
		return r;
	}

	// ---- the app's calls ----
	static JSONObject api(String path, JSONObject in, String origin) {
		String name = in.getString("uslogname"), pass = in.getString("uspass"), token = in.getString("ustoken");
		User u = name == null ? null : users.get(name);
		switch (path) {
		case "androidlog/getuserinfo.ashx": { // register
			if (blank(name) || blank(pass)) return reply(0, "用户名和密码不能为空");
			if (u != null) return reply(0, "该用户名已被注册");
			u = new User();
			u.id = String.valueOf(nextUserId++);
			u.name = name;
			u.pass = pass;
			u.token = token;
			users.put(name, u);
			usersById.put(u.id, u);
			return reply(1, "注册成功").fluentPut("usid", u.id);
		}
		case "androidlog/userlogin.ashx":
			if (u == null || !u.pass.equals(pass)) return reply(0, "用户名或密码错误");
			if (!Objects.equals(u.token, token)) // bound to another device
				return questionIds(reply(-1, "该账号已绑定其他设备，是否绑定本机？").fluentPut("srflag", u.qs == null ? 0 : 1), u);
			return login(u);
		case "androidlog/cksecans.ashx": // bind the account to this device
			if (u == null || !u.pass.equals(pass)) return reply(0, "用户名或密码错误");
			if (u.qs != null && !answersMatch(u, in)) return reply(0, "密保答案错误");
			u.token = token;
			return reply(1, "绑定成功！");
		case "androidlog/getpq.ashx":
			if (u == null) return reply(0, "用户不存在");
			if (u.qs == null) return reply(0, "该账号未设置密保");
			return questionIds(reply(1, "获取密保成功"), u);
		case "androidlog/backpass.ashx": // reset the password with the security answers
			if (u == null) return reply(0, "用户不存在");
			if (u.qs == null || !answersMatch(u, in)) return reply(0, "密保答案错误");
			if (blank(pass)) return reply(0, "新密码不能为空");
			u.pass = pass;
			return reply(1, "密码重置成功");
		case "androidlog/softup.ashx":
			return softup(in.getIntValue("apkVersionCode"), origin);
		}
		if (!USER_CALLS.contains(path)) return null;
		u = usersById.get(in.getString("usid")); // the rest act for a logged-in user on its bound device
		if (u == null || !Objects.equals(u.token, in.getString("ustoken"))) return reply(-1, "账号已在其他设备登录，请重新登录");
		switch (path) {
		case "androidlog/setsecurity.ashx": {
			String[] qs = { in.getString("uspqa"), in.getString("uspqb"), in.getString("uspqc") };
			String[] as = answers(in);
			for (int i = 0; i < 3; i++)
				if (blank(qs[i]) || blank(as[i])) return reply(0, "请填写完整的密保问题和答案");
			u.qs = qs;
			u.as = as;
			return reply(1, "密保设置成功");
		}
		case "androidlog/cksecurity.ashx":
			return u.qs != null && answersMatch(u, in) ? reply(1, "密保答案正确") : reply(0, "密保答案错误");
		case "androidlog/ckstu.ashx":
			if (u.stu.equals(STU_PASSED)) return reply(0, "您已通过学生认证");
			u.stu = STU_PENDING;
			u.stuRequest = new JSONObject(true).fluentPut("usname", in.getString("usname"))
					.fluentPut("usstunum", in.getString("usstunum")).fluentPut("teacherPass", in.getString("funflag"));
			return reply(1, "认证资料已提交，待审核");
		case "androidlog/upmark.ashx":
			if (!u.stu.equals(STU_PASSED)) return reply(0, "通过学生认证后才能上传成绩");
			u.scores.add(new JSONObject(true).fluentPut("marktitle", in.getString("marktitle")).fluentPut("marknum", in.getFloat("marknum")));
			return reply(1, "成绩上传成功");
		case "androidlog/uppass.ashx":
			if (!u.pass.equals(pass)) return reply(0, "原密码错误");
			if (blank(in.getString("usnewpass"))) return reply(0, "新密码不能为空");
			u.pass = in.getString("usnewpass");
			return reply(1, "密码修改成功");
		case "androidlog/gettopicfile.ashx":
			return topicFile(u, in.getString("funflag"));
		case "pb/pbgetstring.ashx":
			return order(u, in.getString("pcoid"), in.getString("pnote"));
		}
		return null;
	}

	static JSONObject login(User u) {
		JSONArray buy = new JSONArray(), sec = new JSONArray();
		StringBuilder banks = new StringBuilder("题库版本：");
		for (int c : u.courses) {
			buy.add(new JSONObject(true).fluentPut("course_id", c).fluentPut("updatenum", bankVersion[c]));
			banks.append(COURSES[c]).append(" 第").append(bankVersion[c]).append("版；");
		}
		if (u.qs != null)
			for (String q : u.qs)
				sec.add(new JSONObject().fluentPut("title", q));
		return reply(1, "登录成功").fluentPut("usid", u.id).fluentPut("issecurity", u.qs == null ? 0 : 1)
				.fluentPut("usstuflag", u.stu).fluentPut("usbuy", buy.toJSONString()).fluentPut("vrnote", apkNote)
				.fluentPut("vrallnote", u.courses.isEmpty() ? "暂无已购题库" : banks.toString()).fluentPut("usecurity", sec);
	}

	static JSONObject questionIds(JSONObject r, User u) {
		for (int i = 0; i < 3; i++)
			r.put("uspq" + "abc".charAt(i), u.qs == null ? "" : u.qs[i]);
		return r;
	}

	static String[] answers(JSONObject in) {
		return new String[] { in.getString("uspaa"), in.getString("uspab"), in.getString("uspac") };
	}

	static boolean answersMatch(User u, JSONObject in) {
		return Arrays.equals(u.as, answers(in));
	}

	/** funflag "<classId>B<localVersion>;...": a file with what changed since each local version of the bought courses. */
	static JSONObject topicFile(User u, String funflag) {
		Map<Integer, Integer> from = new TreeMap<>();
		for (String part : funflag.split(";")) {
			String[] cv = part.trim().split("B");
			int c = Integer.parseInt(cv[0]), v = Integer.parseInt(cv[1]);
			if (u.courses.contains(c) && bankVersion[c] > v) from.put(c, v);
		}
		if (from.isEmpty()) return reply(0, "没有可下载的题库，请先购买课程");
		JSONArray seclist = new JSONArray(), topics = new JSONArray();
		List<String> del = new ArrayList<>(), codes = new ArrayList<>();
		for (String[] c : CHAPTERS) {
			int ch = Integer.parseInt(c[0]), count = 0;
			for (Question q : questions)
				if (q.chapter == ch && q.removed == 0) count++;
			seclist.add(new JSONObject(true).fluentPut("chapterName", c[1]).fluentPut("classId", ch / 100)
					.fluentPut("subjectCount", count).fluentPut("doneGount", 0).fluentPut("SERVER_ID", ch));
		}
		for (Question q : questions) {
			Integer v = from.get(q.chapter / 100);
			if (v == null) continue;
			if (q.removed == 0 && q.since > v)
				topics.add(new JSONObject(true).fluentPut("serverId", q.id).fluentPut("type", q.type)
						.fluentPut("question", encrypt(q.text)).fluentPut("option", encrypt(q.options)).fluentPut("answer", q.answer)
						.fluentPut("practiceUanswer", "").fluentPut("testUanswer", "").fluentPut("analysis", encrypt(q.analysis))
						.fluentPut("chapterId", q.chapter));
			else if (q.removed > v && q.since <= v)
				del.add(String.valueOf(q.id));
		}
		for (int c : from.keySet())
			codes.add(c + "B" + bankVersion[c]);
		byte[] bytes = new JSONObject(true).fluentPut("seclist", seclist).fluentPut("topicinfo", topics)
				.fluentPut("deltopic", String.join(",", del)).toJSONString().getBytes(UTF_8);
		String file = "topic_" + u.id + "_" + nextFile++ + ".json";
		files.put(file, bytes);
		return reply(1, "题库已生成").fluentPut("upxml", URLEncoder.encode("banks/" + file, UTF_8)).fluentPut("filename", file)
				.fluentPut("upcode", String.join(";", codes)).fluentPut("fmd5", md5(bytes));
	}

	/** pcoid "1" or "1;3": an order for the courses not yet bought, PRICE each. */
	static JSONObject order(User u, String pcoid, String note) {
		List<Integer> cs = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String s : pcoid.split(";")) {
			int c = Integer.parseInt(s.trim());
			if (c < 1 || c >= COURSES.length) return reply(0, "课程不存在");
			if (!u.courses.contains(c) && !cs.contains(c)) {
				cs.add(c);
				names.add(COURSES[c]);
			}
		}
		if (cs.isEmpty()) return reply(0, "所选课程已购买");
		String no = "EG" + (100000 + nextOrder++), subject = String.join("、", names);
		String text = "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&body=\"" + (blank(note) ? subject : note)
				+ "\"&total_fee=\"" + PRICE * cs.size() + ".00\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
		orders.add(new JSONObject(true).fluentPut("order", no).fluentPut("usid", u.id).fluentPut("user", u.name)
				.fluentPut("courses", cs).fluentPut("amount", PRICE * cs.size()).fluentPut("paid", false).fluentPut("text", text));
		return reply(1, "订单已生成").fluentPut("pstring", URLEncoder.encode(text, UTF_8)).fluentPut("signencode", md5((text + SIGN_KEY).getBytes(UTF_8)));
	}

	static JSONObject softup(int have, String origin) {
		if (apkVersion <= have) return reply(1, "已是最新版本").fluentPut("state", "Latest").fluentPut("versionCode", apkVersion);
		return reply(1, "发现新版本").fluentPut("state", "Success").fluentPut("apkUrl", origin + "/apk/" + apkName())
				.fluentPut("apkName", apkName()).fluentPut("versionCode", apkVersion).fluentPut("versionName", "1." + (apkVersion - 1))
				.fluentPut("updateContent", apkNote);
	}

	static String apkName() {
		return "EduGuideQualification_" + apkVersion + ".apk";
	}

	static byte[] apkBytes() {
		byte[] seed = ("stub apk, versionCode " + apkVersion + "\n").getBytes(UTF_8), b = new byte[32 * 1024];
		for (int i = 0; i < b.length; i++)
			b[i] = seed[i % seed.length];
		return b;
	}

	// ---- test-only calls: http://127.0.0.1/test/<name>?params (the app never makes them) ----
	static JSONObject test(String name, Map<String, String> p) {
		User u = p.containsKey("user") ? users.get(p.get("user")) : null;
		if (p.containsKey("user") && u == null) return reply(0, "no user " + p.get("user"));
		switch (name) {
		case "reset":
			reset();
			return reply(1, "reset");
		case "buy": // user=NAME&course=1;3 records paid courses; order=EG100001 marks that order paid (the pay notice)
			if (p.containsKey("order")) {
				for (int i = 0; i < orders.size(); i++) {
					JSONObject o = orders.getJSONObject(i);
					if (o.getString("order").equals(p.get("order"))) {
						o.put("paid", true);
						usersById.get(o.getString("usid")).courses.addAll(o.getJSONArray("courses").toJavaList(Integer.class));
						return reply(1, "paid");
					}
				}
				return reply(0, "no order " + p.get("order"));
			}
			if (u == null || !p.containsKey("course")) return reply(0, "needs user and course, or order");
			for (String s : p.get("course").split(";")) {
				int c = Integer.parseInt(s.trim());
				if (c < 1 || c >= COURSES.length) return reply(0, "no course " + c);
				u.courses.add(c);
			}
			return reply(1, "bought");
		case "stupass": // user=NAME: passes its pending student-auth request
			if (u == null || !u.stu.equals(STU_PENDING)) return reply(0, "no pending request");
			u.stu = STU_PASSED;
			return reply(1, "passed");
		case "apk": // version=N[&note=TEXT]: the stub's newest apk
			apkVersion = Integer.parseInt(p.get("version"));
			apkNote = p.getOrDefault("note", "1." + (apkVersion - 1) + "：修正已知问题");
			return reply(1, "apk " + apkVersion);
		case "bump": { // course=C[&del=ID,ID]: next bank version, one new question a chapter, the listed questions dropped
			int c = Integer.parseInt(p.get("course"));
			int v = ++bankVersion[c];
			for (String[] ch : CHAPTERS)
				if (ch[0].startsWith(String.valueOf(c))) addQuestion(Integer.parseInt(ch[0]), 1, v);
			for (String id : p.getOrDefault("del", "").split(","))
				for (Question q : questions)
					if (!id.isBlank() && q.id == Integer.parseInt(id.trim()) && q.chapter / 100 == c && q.removed == 0) q.removed = v;
			return reply(1, "course " + c + " version " + v);
		}
		case "fail": // what=bank|apk[&code=500]: the next download of that kind answers this HTTP error
			failNext.put(p.get("what"), Integer.parseInt(p.getOrDefault("code", "500")));
			return reply(1, "armed");
		case "state": { // [user=NAME]: users (or that one), orders, versions
			JSONArray us = new JSONArray(), os = new JSONArray();
			for (User x : users.values())
				if (u == null || x == u)
					us.add(new JSONObject(true).fluentPut("usid", x.id).fluentPut("name", x.name).fluentPut("pass", x.pass)
							.fluentPut("token", x.token).fluentPut("questions", x.qs).fluentPut("answers", x.as).fluentPut("stuflag", x.stu)
							.fluentPut("stuRequest", x.stuRequest).fluentPut("courses", x.courses).fluentPut("scores", x.scores));
			for (int i = 0; i < orders.size(); i++)
				if (u == null || orders.getJSONObject(i).getString("usid").equals(u.id)) os.add(orders.get(i));
			return reply(1, "state").fluentPut("users", us).fluentPut("orders", os)
					.fluentPut("bankVersions", Arrays.copyOfRange(bankVersion, 1, bankVersion.length)).fluentPut("apkVersion", apkVersion);
		}
		}
		return reply(0, "unknown test call " + name);
	}

	// ---- helpers ----
	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The question-text format: DES/CBC/PKCS5Padding, key "EduGuide", fixed IV, Base64. */
	static String encrypt(String s) {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("EduGuide".getBytes(UTF_8), "DES"), new IvParameterSpec(
					new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF }));
			return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes a fresh self-signed key pair for HOSTS into dir/stub.jks, its certificate (stub.crt) and a trust store holding just it. */
	static SSLContext tls(Path dir) throws Exception {
		Path ks = dir.resolve("stub.jks"), ts = dir.resolve("stub-trust.jks"), crt = dir.resolve("stub.crt");
		for (Path f : new Path[] { ks, ts, crt })
			Files.deleteIfExists(f);
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : HOSTS)
			san.append(",dns:").append(h);
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=server.example",
				"-ext", san.toString(), "-storetype", "JKS", "-keystore", ks.toString(), "-storepass", STORE_PASS, "-keypass", STORE_PASS);
		keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.toString(), "-storepass", STORE_PASS, "-file", crt.toString());
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", crt.toString(), "-storetype", "JKS", "-keystore", ts.toString(),
				"-storepass", STORE_PASS);
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(ks)) {
			store.load(in, STORE_PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, STORE_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
	}

	/** --wait: returns once a stub answers on port 80 (the build runs it before the tests), fails after 60 s. */
	static void await() throws Exception {
		for (int i = 0; i < 240; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/test/state").openConnection(Proxy.NO_PROXY);
				if (c.getResponseCode() == 200) return;
			} catch (IOException e) {
				// not up yet
			}
			Thread.sleep(250);
		}
		System.err.println("StubServer did not come up on 127.0.0.1:80");
		System.exit(1);
	}

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args.length > 0 ? args[0] : "target");
		if (args.length > 1 && args[1].equals("--wait")) {
			await();
			return;
		}
		// bind first: when the ports are taken, the running stub's key files stay as they are
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		Files.createDirectories(dir);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(dir)));
		reset();
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(4));
			s.start();
		}
		System.out.println("StubServer: http 127.0.0.1:80, https 127.0.0.1:443, keys in " + dir.toAbsolutePath());
	}
}
