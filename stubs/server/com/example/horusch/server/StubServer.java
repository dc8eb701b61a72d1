package com.example.horusch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server that keeps its data in
 * memory (seeded from data.txt beside it), answers the app's requests and plays the SMS gateway.
 * Tests start one per test; {@link #main} runs one on a port for the app.
 */
public final class StubServer {
	private static final int PAGE_SIZE = 10;

	private final HttpServer http;
	private final Store store;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
		// the newest version's package (Index/version's url), for the update's download
		store.saveFile("horusch.apk", new byte[64 * 1024]);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		http.start();
	}

	/** Starts a server on the port (0: any free port). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot start on port " + port, e);
		}
	}

	/** "http://127.0.0.1:<port>" */
	public String url() {
		return store.url;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code issued for the phone, or null. */
	public String code(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8368);
		System.out.println(server.url());
	}

	// ---- plumbing ----

	/** A reply that is not JSON: a page, an image, a file. */
	static final class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		Object reply;
		try {
			Req r = new Req(ex);
			synchronized (store) {
				reply = route(r);
			}
			if (reply == null) {
				reply = new Raw(404, "application/json; charset=utf-8",
						Json.write(Json.fail("no such endpoint: " + r.path)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		Raw raw = reply instanceof Raw ? (Raw) reply
				: new Raw(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(raw.body);
		out.close();
	}

	/** The reply for a request: a JSON value (Map/List), a Raw, or null for "no such endpoint". */
	private Object route(Req r) {
		if (r.path.startsWith("/img/")) {
			return image(r.path.substring(5));
		}
		if (r.path.startsWith("/HosTool/") || r.path.startsWith("/Manage/")) {
			String[] seg = r.path.split("/");
			return assistantPage(seg[2], store.user(seg.length > 4 ? seg[4] : ""));
		}
		if (r.path.startsWith("/upload/")) {
			byte[] data = store.files.get(r.path.substring(8));
			return data == null ? null : new Raw(200, fileType(r.path), data);
		}
		switch (r.route) {
		// Index: doctors and reviews
		case "Index/Doctor_score":
			return doctorScore(r);
		case "Index/score":
			return userScore(r);
		case "Index/doctor_list":
			return doctorList(r);
		case "Index/doctor_detail":
			return doctorDetail(r);
		case "Index/estimate":
			return estimate(r);
		case "Index/estimate_edit":
			return estimateEdit(r);
		case "Index/estimate_mine":
			return estimateMine(r);
		case "Index/estimate_list":
			return estimateList(r);
		// Index: news, hospitals, version
		case "Index/news_list":
			return newsList(r);
		case "Index/news_page":
			return newsPage(r);
		case "Index/hospital_list":
			return hospitalList(r);
		case "Index/hospital_page":
			return hospitalPage(r);
		case "Index/version":
			return version(r);
		// the doctor management page (doc_rz data_analysis) for an account id, and the chat stand-in
		case "/index.php":
			return "doc_rz".equals(r.get("c")) && "data_analysis".equals(r.get("a"))
					? assistantPage("data_analysis", store.find("user", "id", r.get("userid"))) : null;
		case "/dist/standalone.html":
			return html("在线咨询", "本页是外部在线客服服务的替身（stub server），这里没有客服在线。");
		case "Index/about":
			return html("关于我们", "健康云：查找好医生、管理病历和健康档案、按时用药提醒，为患者和医生服务。");
		// Index: dean assistant
		case "Index/hospital_ranking":
			return hospitalRanking(r);
		case "Index/doctor_ranking":
			return doctorRanking(r);
		case "Index/doctor_message":
			return doctorMessage(r);
		// Login: SMS codes, password, phone number
		case "Login/login":
			return login(r);
		case "Login/register":
			return register(r);
		case "Login/get_code":
			return getCode(r);
		case "Login/verify":
			return verify(r);
		case "Login/save_mobile":
			return saveMobile(r);
		case "Login/retrieve":
			return retrieve(r);
		// User: profile, advice, identification
		case "User/detail":
			return userDetail(r);
		case "User/update":
			return userUpdate(r);
		case "User/upload_head":
			return uploadHead(r);
		case "User/advise":
			return advise(r);
		case "User/identify":
			return identify(r);
		case "User/approve":
			return approve(r);
		// User: medical records and health archive
		case "User/record_list":
			return recordList(r);
		case "User/record_delete":
			return recordDelete(r);
		case "User/record_update":
			return recordUpdate(r);
		case "User/record_add":
			return recordAdd(r);
		case "User/archive":
			return archive(r);
		case "User/archive_save":
			return archiveSave(r);
		default:
			return null;
		}
	}

	// ---- Index: doctors and reviews ----

	/** A review's current score: the follow-up's once there is one. */
	private static double score(Map<String, String> review) {
		String p2 = review.get("point2");
		return Double.parseDouble(p2 == null || p2.isEmpty() ? review.get("point1") : p2);
	}

	/** The one rule for the good and bad counts and the review tabs: "1" good (score >= 4), "2" bad (score < 3), else "0". */
	private static String kind(Map<String, String> review) {
		double s = score(review);
		return s >= 4 ? "1" : s < 3 ? "2" : "0";
	}

	/**
	 * A doctor as the app reads it (the Doctor_score keys), with the score (fier), review count
	 * (root), good rate in percent (pass) and the good (score >= 4) and bad (score < 3) counts
	 * taken from the reviews held.
	 */
	private Map<String, Object> doctorJson(Map<String, String> doc) {
		List<Map<String, String>> reviews = store.findAll("review", "doc", doc.get("id"));
		double sum = 0;
		int good = 0;
		int bad = 0;
		for (Map<String, String> review : reviews) {
			sum += score(review);
			if (kind(review).equals("1")) {
				good++;
			} else if (kind(review).equals("2")) {
				bad++;
			}
		}
		int n = reviews.size();
		return Json.obj("cid", doc.get("id"), "doc_name", doc.get("name"), "doc_zc", doc.get("title"),
				"doc_ks", doc.get("office"), "doc_rzyy", doc.get("hospital"), "doc_jj", doc.get("detail"),
				"doc_thumb", doc.get("img"), "fier", Store.oneDecimal(n == 0 ? 0 : sum / n), "root", n,
				"pass", n == 0 ? 0 : Math.round(good * 100.0 / n), "good", good, "bad", bad,
				"link", store.url + "/index.php/Index/Doctor_score/cid/" + doc.get("id"));
	}

	/** doctorJson plus one review's fields (all "" when review is null). */
	private Map<String, Object> doctorWithReview(Map<String, String> doc, Map<String, String> review) {
		Map<String, Object> m = doctorJson(doc);
		boolean has = review != null;
		boolean has2 = has && !review.get("point2").isEmpty();
		m.put("pjid1", has ? review.get("id") : "");
		m.put("point1", has ? review.get("point1") : "");
		m.put("time1", has ? review.get("time1") : "");
		m.put("pjnr1", has ? review.get("pjnr1") : "");
		m.put("pjid2", has2 ? review.get("id") : "");
		m.put("point2", has ? review.get("point2") : "");
		m.put("time2", has ? review.get("time2") : "");
		m.put("pjnr2", has ? review.get("pjnr2") : "");
		m.put("comment_end", has ? review.get("end") : "");
		return m;
	}

	private Map<String, String> review(String docId, String userId) {
		for (Map<String, String> review : store.findAll("review", "doc", docId)) {
			if (review.get("user").equals(userId)) {
				return review;
			}
		}
		return null;
	}

	/** The average of the five ratings r1..r5 (each 1-5), or null when one is missing or out of range. */
	private static String average(Req r) {
		int sum = 0;
		for (int i = 1; i <= 5; i++) {
			try {
				int v = Integer.parseInt(r.get("r" + i));
				if (v < 1 || v > 5) {
					return null;
				}
				sum += v;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return Store.oneDecimal(sum / 5.0);
	}

	/** The five ratings as "r1,r2,r3,r4,r5": a review's current ones, for the per-item averages. */
	private static String rates(Req r) {
		return r.get("r1") + "," + r.get("r2") + "," + r.get("r3") + "," + r.get("r4") + "," + r.get("r5");
	}

	/** cid -> res: the doctor. */
	private Object doctorScore(Req r) {
		Map<String, String> doc = store.find("doctor", "id", r.get("cid"));
		return doc == null ? Json.fail("医生不存在") : Json.ok("", doctorJson(doc));
	}

	/** cid, and mobile or tel (or username) -> res: the doctor with that user's review of him. */
	private Object userScore(Req r) {
		Map<String, String> doc = store.find("doctor", "id", r.get("cid"));
		if (doc == null) {
			return Json.fail("医生不存在");
		}
		Map<String, String> user = store.user(r.any("mobile", "tel"));
		Map<String, String> review = null;
		if (user != null) {
			review = review(doc.get("id"), user.get("id"));
		} else if (!r.get("username").isEmpty()) {
			for (Map<String, String> rv : store.findAll("review", "doc", doc.get("id"))) {
				if (rv.get("username").equals(r.get("username"))) {
					review = rv;
				}
			}
		}
		return Json.ok("", doctorWithReview(doc, review));
	}

	/** page (from 1), hospital ("" all) -> res: that page of doctors, best score first; [] past the end. */
	private Object doctorList(Req r) {
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		return Json.ok("", page(rankedDoctors(r.get("hospital")), page));
	}

	/** The doctors (doctorJson) of the hospital ("" all), best score first, then most reviews. */
	private List<Map<String, Object>> rankedDoctors(String hospital) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, String> doc : store.table("doctor")) {
			if (hospital.isEmpty() || hospital.equals(doc.get("hospital"))) {
				all.add(doctorJson(doc));
			}
		}
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = Double.compare(Double.parseDouble((String) b.get("fier")), Double.parseDouble((String) a.get("fier")));
				if (c == 0) {
					c = (Integer) b.get("root") - (Integer) a.get("root");
				}
				return c != 0 ? c : Integer.parseInt((String) a.get("cid")) - Integer.parseInt((String) b.get("cid"));
			}
		});
		return all;
	}

	/** cid -> res: [the doctor]. */
	private Object doctorDetail(Req r) {
		Map<String, String> doc = store.find("doctor", "id", r.get("cid"));
		if (doc == null) {
			return Json.fail("医生不存在");
		}
		List<Object> list = new ArrayList<Object>();
		list.add(doctorJson(doc));
		return Json.ok("", list);
	}

	/**
	 * tel, username, cid, r1..r5, content -> msg "评价成功": the user's first review of the doctor,
	 * or the follow-up when the first is there; a third is refused.
	 */
	private Object estimate(Req r) {
		Map<String, String> user = store.user(r.get("tel"));
		if (user == null) {
			return Json.fail("请先登录");
		}
		Map<String, String> doc = store.find("doctor", "id", r.get("cid"));
		if (doc == null) {
			return Json.fail("医生不存在");
		}
		String point = average(r);
		if (point == null) {
			return Json.fail("请为每一项打分");
		}
		Map<String, String> review = review(doc.get("id"), user.get("id"));
		if (review == null) {
			String name = r.get("username").isEmpty() ? user.get("nickname") : r.get("username");
			store.insert("review", Store.row("doc", doc.get("id"), "user", user.get("id"), "username", name,
					"point1", point, "pjnr1", r.get("content"), "time1", Store.now(),
					"point2", "", "pjnr2", "", "time2", "", "end", "0", "rates", rates(r)));
		} else if (review.get("point2").isEmpty()) {
			review.put("point2", point);
			review.put("rates", rates(r));
			review.put("pjnr2", r.get("content"));
			review.put("time2", Store.now());
		} else {
			return Json.fail("您已完成对该医生的评价");
		}
		return Json.ok("评价成功", null);
	}

	/**
	 * cid, tel, r1..r5, content -> msg "评价成功": changes the follow-up when there is one, else
	 * the first review, which can be changed once (then its "end" is "1").
	 */
	private Object estimateEdit(Req r) {
		Map<String, String> user = store.user(r.get("tel"));
		Map<String, String> review = user == null ? null : review(r.get("cid"), user.get("id"));
		if (review == null) {
			return Json.fail("您还没有评价该医生");
		}
		String point = average(r);
		if (point == null) {
			return Json.fail("请为每一项打分");
		}
		if (!review.get("point2").isEmpty()) {
			review.put("point2", point);
			review.put("pjnr2", r.get("content"));
			review.put("time2", Store.now());
		} else if ("1".equals(review.get("end"))) {
			return Json.fail("初评只能修改一次");
		} else {
			review.put("point1", point);
			review.put("pjnr1", r.get("content"));
			review.put("time1", Store.now());
			review.put("end", "1");
		}
		review.put("rates", rates(r));
		return Json.ok("评价成功", null);
	}

	/** tel -> res: one doctor with the user's review for each doctor the user reviewed, newest first. */
	private Object estimateMine(Req r) {
		List<Object> list = new ArrayList<Object>();
		Map<String, String> user = store.user(r.get("tel"));
		if (user != null) {
			for (Map<String, String> review : store.findAll("review", "user", user.get("id"))) {
				list.add(0, doctorWithReview(store.find("doctor", "id", review.get("doc")), review));
			}
		}
		return Json.ok("", list);
	}

	/**
	 * cid, type ("0" all, "1" good, "2" bad, by kind) -> res: the doctor's reviews
	 * [{pjid, point, time, pjnr, pjnr2, username, thumb}] with the current score and time, newest first.
	 */
	private Object estimateList(Req r) {
		String type = r.get("type").isEmpty() ? "0" : r.get("type");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> review : store.findAll("review", "doc", r.get("cid"))) {
			if (type.equals("0") || type.equals(kind(review))) {
				Map<String, String> u = store.find("user", "id", review.get("user"));
				String head = u == null ? null : u.get("head");
				boolean has2 = !review.get("point2").isEmpty();
				list.add(0, Json.obj("pjid", review.get("id"), "point", Store.oneDecimal(score(review)),
						"time", review.get(has2 ? "time2" : "time1"), "pjnr", review.get("pjnr1"),
						"pjnr2", review.get("pjnr2"), "username", review.get("username"),
						"thumb", head == null ? "" : head));
			}
		}
		return Json.ok("", list);
	}

	// ---- Index: news, hospitals, version ----

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** page (from 1) -> res: [{title, content, thumb, url}], newest first; [] past the end. */
	private Object newsList(Req r) {
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		List<Object> all = new ArrayList<Object>();
		for (Map<String, String> n : store.table("news")) {
			all.add(0, Json.obj("title", n.get("title"), "content", n.get("content"), "thumb", n.get("img"),
					"url", n.get("url")));
		}
		return Json.ok("", page(all, page));
	}

	/** id -> an HTML page with the news. */
	private Object newsPage(Req r) {
		Map<String, String> n = store.find("news", "id", r.get("id"));
		return n == null ? null : html(n.get("title"), n.get("content"));
	}

	/** -> res: [{name, type, level, thumb, url}]. */
	private Object hospitalList(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> h : store.table("hospital")) {
			list.add(Json.obj("name", h.get("name"), "type", h.get("type"), "level", h.get("level"),
					"thumb", h.get("img"), "url", h.get("link")));
		}
		return Json.ok("", list);
	}

	/** id -> an HTML page about the hospital. */
	private Object hospitalPage(Req r) {
		Map<String, String> h = store.find("hospital", "id", r.get("id"));
		return h == null ? null : html(h.get("name"), h.get("level") + " " + h.get("type") + "<br>" + h.get("intro"));
	}

	/** -> res: {versionCode, versionName, url, info} of the newest app version. */
	private Object version(Req r) {
		List<Map<String, String>> all = store.table("version");
		Map<String, String> v = all.get(all.size() - 1);
		return Json.ok("", Json.obj("versionCode", v.get("versionCode"), "versionName", v.get("versionName"),
				"url", v.get("url"), "info", v.get("info")));
	}

	// ---- Index: dean assistant ----

	/** -> res: [{hospitalName, dean, hospialAssess}]: the average score of the reviews of each hospital's doctors, best first. */
	private Object hospitalRanking(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, String> h : store.table("hospital")) {
			double sum = 0;
			int n = 0;
			for (Map<String, String> doc : store.findAll("doctor", "hospital", h.get("name"))) {
				for (Map<String, String> review : store.findAll("review", "doc", doc.get("id"))) {
					sum += score(review);
					n++;
				}
			}
			list.add(Json.obj("hospitalName", h.get("name"), "dean", h.get("dean"),
					"hospialAssess", Store.oneDecimal(n == 0 ? 0 : sum / n)));
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Double.parseDouble((String) b.get("hospialAssess")),
						Double.parseDouble((String) a.get("hospialAssess")));
			}
		});
		return Json.ok("", list);
	}

	/** -> res: [{hospitalName, dean (the doctor's name), hospialAssess (his score), docId}], ranked as doctor_list. */
	private Object doctorRanking(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> d : rankedDoctors("")) {
			list.add(Json.obj("hospitalName", d.get("doc_rzyy"), "dean", d.get("doc_name"),
					"hospialAssess", d.get("fier"), "docId", d.get("cid")));
		}
		return Json.ok("", list);
	}

	/**
	 * -> res: [{docId, doctor, department, assess (reviews), dissatisfiedPatient (reviews under 3)}],
	 * most dissatisfied patients first, then most reviews.
	 */
	private Object doctorMessage(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, String> doc : store.table("doctor")) {
			Map<String, Object> d = doctorJson(doc);
			list.add(Json.obj("docId", d.get("cid"), "doctor", d.get("doc_name"), "department", d.get("doc_ks"),
					"assess", d.get("root"), "dissatisfiedPatient", d.get("bad")));
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = (Integer) b.get("dissatisfiedPatient") - (Integer) a.get("dissatisfiedPatient");
				return c != 0 ? c : (Integer) b.get("assess") - (Integer) a.get("assess");
			}
		});
		return Json.ok("", list);
	}

	// ---- Login: SMS codes, password, phone number ----

	/** phone (or tel), zone -> issues an SMS code for the phone; res: a session id. */
	private Object getCode(Req r) {
		String phone = r.any("phone", "tel");
		if (phone.isEmpty()) {
			return Json.fail("请输入手机号");
		}
		String code = store.issueCode(phone);
		return Json.ok("验证码已发送", Integer.toHexString((phone + code + System.nanoTime()).hashCode()));
	}

	/**
	 * phone, password -> msg "登录成功", res: the account {userid, username (the nickname, else the
	 * phone), phpssouid, identify ("1": a doctor identified)}.
	 */
	private Object login(Req r) {
		Map<String, String> u = store.user(r.get("phone"));
		if (u == null) {
			return Json.fail("该手机号未注册");
		}
		if (!u.get("password").equals(r.get("password"))) {
			return Json.fail("密码错误");
		}
		return Json.ok("登录成功", Json.obj("userid", u.get("id"),
				"username", u.get("nickname").isEmpty() ? u.get("tel") : u.get("nickname"),
				"phpssouid", u.get("phpssouid"), "identify", u.get("doc").isEmpty() ? "0" : "1"));
	}

	/**
	 * phone, password, code (issued for the phone), type ("doctor" or "user") -> msg "注册成功": a
	 * new account, a doctor's with phpssouid 1; a phone already registered is refused.
	 */
	private Object register(Req r) {
		String phone = r.get("phone");
		if (!store.codeOk(phone, r.get("code"))) {
			return Json.fail("验证码错误");
		}
		if (store.user(phone) != null) {
			return Json.fail("该手机号已注册");
		}
		store.insert("user", Store.row("tel", phone, "password", r.get("password"), "name", "", "nickname", "",
				"sex", "", "birthday", "", "marry", "", "profession", "", "city", "",
				"phpssouid", "doctor".equals(r.get("type")) ? "1" : "0", "doc", ""));
		store.codes.remove(phone);
		return Json.ok("注册成功", null);
	}

	/** phone, code, zone, appkey, sign -> error 200 when the code is the one issued for the phone. */
	private Object verify(Req r) {
		return store.codeOk(r.get("phone"), r.get("code")) ? Json.ok("验证成功", null) : Json.fail("验证码错误");
	}

	/** mobile (the account's number), phone (the new one), code (sent to phone) -> moves the account to phone. */
	private Object saveMobile(Req r) {
		String phone = r.get("phone");
		if (!store.codeOk(phone, r.get("code"))) {
			return Json.fail("验证码错误");
		}
		Map<String, String> user = store.user(r.get("mobile"));
		if (user == null) {
			return Json.fail("用户不存在");
		}
		if (store.user(phone) != null) {
			return Json.fail("该手机号已被注册");
		}
		user.put("tel", phone);
		store.codes.remove(phone);
		return Json.ok("修改成功", null);
	}

	/** phone, password, code, appkey -> msg "修改成功": sets a new password when the code is right. */
	private Object retrieve(Req r) {
		String phone = r.get("phone");
		if (!store.codeOk(phone, r.get("code"))) {
			return Json.fail("验证码错误");
		}
		Map<String, String> user = store.user(phone);
		if (user == null) {
			return Json.fail("该手机号未注册");
		}
		user.put("password", r.get("password"));
		store.codes.remove(phone);
		return Json.ok("修改成功", null);
	}

	// ---- User: profile, advice, identification ----

	/** tel -> res: {name, nickname, sex, birthday, marry, profession, city, head}. */
	private Object userDetail(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		return Json.ok("", Json.obj("name", u.get("name"), "nickname", u.get("nickname"), "sex", u.get("sex"),
				"birthday", u.get("birthday"), "marry", u.get("marry"), "profession", u.get("profession"),
				"city", u.get("city"), "head", u.get("head")));
	}

	/** tel, name, sex, birthday, profession, marry, nickname -> error 200 when saved. */
	private Object userUpdate(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		for (String key : new String[] { "name", "sex", "birthday", "profession", "marry", "nickname" }) {
			u.put(key, r.get(key));
		}
		return Json.ok("修改成功", null);
	}

	/** tel and a file (multipart or raw body) -> keeps it as the user's head image; res: its URL. */
	private Object uploadHead(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		if (r.files.isEmpty()) {
			return Json.fail("没有收到文件");
		}
		String url = store.saveFile("head_" + u.get("id") + ".jpg", r.files.values().iterator().next());
		u.put("head", url);
		return Json.ok("上传成功", url);
	}

	/** content -> keeps the advice. */
	private Object advise(Req r) {
		if (r.get("content").trim().isEmpty()) {
			return Json.fail("请输入您的意见");
		}
		store.insert("advice", Store.row("content", r.get("content"), "time", Store.now()));
		return Json.ok("提交成功，感谢您的宝贵意见", null);
	}

	/**
	 * tel, name, hospital, code -> msg "认证成功", res: the user's id, when the code is a doctor's
	 * and name and hospital are that doctor's; the account then is that doctor's (phpssouid 1 or more).
	 */
	private Object identify(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("请先登录");
		}
		Map<String, String> doc = r.get("code").isEmpty() ? null : store.find("doctor", "code", r.get("code"));
		if (doc == null) {
			return Json.fail("认证码错误");
		}
		if (!doc.get("name").equals(r.get("name")) || !doc.get("hospital").equals(r.get("hospital"))) {
			return Json.fail("姓名或医院与认证码不符");
		}
		u.put("doc", doc.get("id"));
		if ("0".equals(u.get("phpssouid"))) {
			u.put("phpssouid", "1");
		}
		return Json.ok("认证成功", u.get("id"));
	}

	private static final String[] APPROVE = { "name", "sex", "city", "hospital", "departments", "job_title",
			"department_phone", "practition_code", "qualification_code", "id_code" };

	/**
	 * tel, name, sex, city, hospital, departments, job_title, department_phone, practition_code,
	 * qualification_code, id_code and the file "image" -> keeps the application (its photo served at
	 * /upload/); msg "提交成功".
	 */
	private Object approve(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("请先登录");
		}
		byte[] image = r.files.get("image");
		if (image == null) {
			return Json.fail("请上传照片");
		}
		Map<String, String> m = store.insert("approve", Store.row("user", u.get("id")));
		for (String key : APPROVE) {
			m.put(key, r.get(key));
		}
		m.put("image", store.saveFile("approve_" + m.get("id") + ".jpg", image));
		return Json.ok("提交成功", null);
	}

	// ---- User: medical records and health archive ----

	/** "2016-3-2" -> "2016-03-02"; other text as it is. */
	private static String date(String d) {
		String[] p = d.split("-");
		try {
			return p.length == 3 ? String.format("%04d-%02d-%02d", Integer.parseInt(p[0]),
					Integer.parseInt(p[1]), Integer.parseInt(p[2].trim())) : d;
		} catch (NumberFormatException e) {
			return d;
		}
	}

	/** tel -> res: the user's records [{id, name, doctor, time, office, hospital, sick, record, pic1, pic2, pic3}], newest visit first. */
	private Object recordList(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		List<Map<String, String>> rows = u == null ? new ArrayList<Map<String, String>>()
				: store.findAll("record", "user", u.get("id"));
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = b.get("time").compareTo(a.get("time"));
				return c != 0 ? c : Integer.parseInt(b.get("id")) - Integer.parseInt(a.get("id"));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> m : rows) {
			Map<String, Object> o = Json.obj();
			o.putAll(m);
			o.remove("user");
			list.add(o);
		}
		return Json.ok("", list);
	}

	/** id -> removes the record. */
	private Object recordDelete(Req r) {
		Map<String, String> m = store.find("record", "id", r.get("id"));
		if (m == null) {
			return Json.fail("病历不存在");
		}
		store.table("record").remove(m);
		return Json.ok("删除成功", null);
	}

	/** id, tel, name, doctor, date (visit, y-M-d), office, hospital, sick, record -> msg "修改成功". */
	private Object recordUpdate(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		Map<String, String> m = store.find("record", "id", r.get("id"));
		if (u == null || m == null || !m.get("user").equals(u.get("id"))) {
			return Json.fail("病历不存在");
		}
		for (String key : new String[] { "name", "doctor", "office", "hospital", "sick", "record" }) {
			m.put(key, r.get(key));
		}
		m.put("time", date(r.get("date")));
		return Json.ok("修改成功", null);
	}

	/**
	 * tel, name, doctor, date (visit, y-M-d), office, hospital, sick, record and the files pic1..pic3
	 * -> keeps the record, its images served at /upload/; msg "添加成功". A record needs a name.
	 */
	private Object recordAdd(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("请先登录");
		}
		if (r.get("name").trim().isEmpty()) {
			return Json.fail("请输入姓名");
		}
		Map<String, String> m = store.insert("record", Store.row("user", u.get("id"), "name", r.get("name"),
				"doctor", r.get("doctor"), "time", date(r.get("date")), "office", r.get("office"),
				"hospital", r.get("hospital"), "sick", r.get("sick"), "record", r.get("record")));
		for (int i = 1; i <= 3; i++) {
			byte[] pic = r.files.get("pic" + i);
			m.put("pic" + i, pic == null ? "" : store.saveFile("record_" + m.get("id") + "_" + i + ".jpg", pic));
		}
		return Json.ok("添加成功", null);
	}

	private static final String[] ARCHIVE = { "height", "weight", "marry", "smoking", "drinking", "eating",
			"sleeping", "cacation", "medicine", "scord" };

	/** tel -> res: {height, weight, marry, smoking, drinking, eating, sleeping, cacation, medicine, scord}, "null" where unset. */
	private Object archive(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		Map<String, String> a = store.find("archive", "user", u.get("id"));
		Map<String, Object> o = Json.obj();
		for (String key : ARCHIVE) {
			String v = a == null ? null : a.get(key);
			o.put(key, v == null || v.isEmpty() ? "null" : v);
		}
		return Json.ok("", o);
	}

	/** tel and the archive fields -> keeps them. */
	private Object archiveSave(Req r) {
		Map<String, String> u = store.user(r.get("tel"));
		if (u == null) {
			return Json.fail("用户不存在");
		}
		Map<String, String> a = store.find("archive", "user", u.get("id"));
		if (a == null) {
			a = store.insert("archive", Store.row("user", u.get("id")));
		}
		for (String key : ARCHIVE) {
			a.put(key, r.get(key).isEmpty() ? "null" : r.get(key));
		}
		return Json.ok("保存成功", null);
	}

	// ---- web assistant pages ----

	private static final String[] RATING_ITEMS = { "医术水平", "服务态度", "治疗效果", "就医环境", "候诊时间" };

	/**
	 * The web assistant's page (data_analysis 我的, paiming 医院排名, zhibiao 个人指标, patient 个人画像)
	 * for the doctor of the account; null for another page.
	 */
	private Object assistantPage(String page, Map<String, String> user) {
		Map<String, String> doc = user == null ? null : store.find("doctor", "id", user.get("doc"));
		if (doc == null) {
			return html("医生助手", "该账号不是认证医生");
		}
		Map<String, Object> d = doctorJson(doc);
		List<Map<String, String>> reviews = store.findAll("review", "doc", doc.get("id"));
		StringBuilder sb = new StringBuilder(doc.get("name"));
		switch (page) {
		case "data_analysis":
			sb.append("<br>评分 ").append(d.get("fier")).append("<br>评价 ").append(d.get("root"))
					.append(" 条<br>好评率 ").append(d.get("pass")).append("%");
			return html("我的", sb.toString());
		case "paiming":
			sb = new StringBuilder(doc.get("hospital"));
			int place = 0;
			for (Map<String, Object> o : rankedDoctors(doc.get("hospital"))) {
				String line = ++place + ". " + o.get("doc_name") + " " + o.get("fier") + "分";
				sb.append("<br>").append(o.get("cid").equals(doc.get("id")) ? "<b>" + line + "（我）</b>" : line);
			}
			return html("医院排名", sb.toString());
		case "zhibiao":
			double[] sum = new double[RATING_ITEMS.length];
			for (Map<String, String> review : reviews) {
				String[] v = review.get("rates").split(",");
				for (int i = 0; i < sum.length; i++) {
					sum[i] += Integer.parseInt(v[i]);
				}
			}
			sb.append("：").append(reviews.size()).append(" 条评价");
			for (int i = 0; i < sum.length; i++) {
				sb.append("<br>").append(RATING_ITEMS[i]).append(" ")
						.append(Store.oneDecimal(reviews.isEmpty() ? 0 : sum[i] / reviews.size()));
			}
			return html("个人指标", sb.toString());
		case "patient":
			sb.append("：").append(reviews.size()).append(" 位患者评价");
			for (Map<String, String> review : reviews) {
				sb.append("<br>").append(review.get("username")).append(" ").append(Store.oneDecimal(score(review))).append("分");
			}
			return html("个人画像", sb.toString());
		default:
			return null;
		}
	}

	// ---- pages, images, files ----

	private static Raw html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + body + "</p></body></html>";
		return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** A plain 96x96 PNG, its colour taken from the name: the seed data's pictures. */
	private static Raw image(String name) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Raw(200, "image/png", out.toByteArray());
	}

	private static String fileType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		}
		return name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}
}
