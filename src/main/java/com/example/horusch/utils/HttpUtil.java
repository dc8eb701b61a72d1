/*
 * Wraps each server call the app makes as a blocking method over one shared OkHttp client. Each
 * public method lists its fields as name/value pairs, post or multipart plus send turn them into a
 * request to url(action), and ok and msg read the reply's error and msg fields. List readers then
 * map the res array to beans or plain maps. login and getUserDetail also copy the reply into
 * SharedPreferences, and Config.toServer moves URLs that came from the server onto the configured
 * host.
 */
package com.example.horusch.utils;

import android.content.Context;

import com.example.horusch.bean.Doctor;
import com.example.horusch.bean.EstimateMessage;
import com.example.horusch.bean.DoctorAllMessageBean;
import com.example.horusch.bean.HealthyNews;
import com.example.horusch.bean.HealthyRecord;
import com.example.horusch.bean.Hospital;
import com.example.horusch.bean.MedicalRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求。Every call blocks (run it on a worker thread) and throws nothing: a server that can't
 * be reached gives null (or a message, where the caller shows the result without a null check).
 * Requests go to Config.server() as "/index.php/<Controller>/<action>" with form fields; replies
 * are JSON {"error":"200","msg":..,"res":..}, every value a string.
 */
public class HttpUtil {
	/** 网络连接失败时返回给界面的提示 */
	private static final String NET_ERROR = "网络连接失败，请稍后重试";

	/**
	 * Content type given to each uploaded picture part, whatever the file really holds.
	 */
	private static final MediaType JPEG = MediaType.parse("image/jpeg");

	/**
	 * One client for all calls, so connections are pooled; connecting, reading and writing each
	 * give up after 10 seconds, which send turns into a null reply.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS).build();

	/** 时间戳（秒），每个请求的 time 参数 */
	public static String getCurrentTime() {
		// Milliseconds cut to whole seconds by integer division, e.g. 1700000123456 gives
		// "1700000123".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---------------- 医生 ----------------

	/** 医生列表，每页10个，评分高的在前；hospital 为空时不限医院（第一个参数不用）。网络失败为null，最后一页之后为空列表 */
	public List<Doctor> getDoctorList(String tel, String page, String time, String hospital) {
		// hospital may be null: post sends a null value as "".
		JSONObject json = post("Index/doctor_list", "page", page, "hospital", hospital, "time", time);
		// ok is false both when there is no connection and when the reply carries an error code,
		// so either case gives null here.
		return ok(json) ? doctors(json.optJSONArray("res")) : null;
	}

	/** 医生详情（列表只有一个医生）。网络失败为null，没有这个医生为空列表 */
	public List<Doctor> doctorFamousDetail(String docId, String time) {
		JSONObject json = post("Index/doctor_detail", "cid", docId, "time", time);
		// No reply is checked apart from ok, so an error code gives an empty list while no
		// connection gives null, and callers can tell the two apart.
		if (json == null) {
			return null;
		}
		return ok(json) ? doctors(json.optJSONArray("res")) : new ArrayList<Doctor>();
	}

	/** docUri 是用户对该医生的评价页（Index/score），返回医生和该用户的初评；失败为null */
	public Doctor doctorDetail(String docUri, String docId, String time, String tel) {
		// The page URL may name another host; toServer moves it onto the configured server when
		// horusch.server is set, and parse gives null for text it can't read as a URL, e.g. an
		// empty string.
		HttpUrl url = HttpUrl.parse(Config.toServer(docUri));
		if (url == null) {
			return null;
		}
		// cid, tel and time go in the GET query, after any query the page URL already carries, not
		// in a form body as post does.
		url = url.newBuilder().addQueryParameter("cid", docId).addQueryParameter("tel", tel)
				.addQueryParameter("time", time).build();
		JSONObject json = send(new Request.Builder().url(url).build());
		// res must be an object here, not an array; doctor gives null when it isn't.
		return ok(json) ? doctor(json.optJSONObject("res")) : null;
	}

	// ---------------- 评价 ----------------

	/** docUri 是医生的评分页（Index/Doctor_score）；失败为null */
	public Doctor estimateDoctor(String docUri) {
		// Same GET as doctorDetail, but the URL is sent as given, with no parameters added.
		HttpUrl url = HttpUrl.parse(Config.toServer(docUri));
		if (url == null) {
			return null;
		}
		JSONObject json = send(new Request.Builder().url(url).build());
		return ok(json) ? doctor(json.optJSONObject("res")) : null;
	}

	/** 初评，已有初评时为追加评价。成功返回"评价成功"，否则返回原因 */
	public String upLoad(String tel, String userName, String hospital, String docId, String r1,
			String r2, String r3, String r4, String r5, String content, String time) {
		// msg gives NET_ERROR when the server can't be reached, else the server's msg even on
		// success, so the caller always has text to show.
		return msg(post("Index/estimate", "tel", tel, "username", userName, "hospital", hospital,
				"cid", docId, "r1", r1, "r2", r2, "r3", r3, "r4", r4, "r5", r5, "content", content,
				"time", time));
	}

	/** 修改评价（有追评时改追评）。成功返回"评价成功"，否则返回原因 */
	public String upLoadEdit(String docId, String tel, String r1, String r2, String r3, String r4,
			String r5, String content, String time) {
		// Same fields as upLoad without username and hospital.
		return msg(post("Index/estimate_edit", "cid", docId, "tel", tel, "r1", r1, "r2", r2,
				"r3", r3, "r4", r4, "r5", r5, "content", content, "time", time));
	}

	/** 医生收到的评价，type 0全部 1好评 2差评，新的在前；失败为null */
	public List<EstimateMessage> getEstimateMessage(String docId, String type, String time) {
		// type is sent as given; this method does not check it.
		JSONObject json = post("Index/estimate_list", "cid", docId, "type", type, "time", time);
		if (!ok(json)) {
			return null;
		}
		List<EstimateMessage> list = new ArrayList<EstimateMessage>();
		JSONArray arr = json.optJSONArray("res");
		// A missing res, or one that is not an array, gives an empty list rather than null.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			// optString gives "" for a missing field, so absent fields become empty strings, not
			// null.
			EstimateMessage em = new EstimateMessage(o.optString("pjid"), o.optString("point"),
					o.optString("time"), o.optString("pjnr"), o.optString("username"), o.optString("thumb"));
			// The second content field is no constructor argument, so it is set here, "" when
			// absent.
			em.setPjnr2(o.optString("pjnr2"));
			list.add(em);
		}
		return list;
	}

	/** 我的评价：每个评价过的医生一项，带评价内容；失败为null */
	public List<Doctor> getEstimateList(String tel, String time) {
		JSONObject json = post("Index/estimate_mine", "tel", tel, "time", time);
		return ok(json) ? doctors(json.optJSONArray("res")) : null;
	}

	// ---------------- 病历 ----------------

	/** 用户的病历，就诊日期新的在前；失败为null */
	public List<MedicalRecord> getMedicalRecord(String tel, String time) {
		JSONObject json = post("User/record_list", "tel", tel, "time", time);
		if (!ok(json)) {
			return null;
		}
		List<MedicalRecord> list = new ArrayList<MedicalRecord>();
		JSONArray arr = json.optJSONArray("res");
		// Every field goes through optString, so a missing one becomes "" and a JSON null becomes
		// the text "null".
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			MedicalRecord mr = new MedicalRecord();
			mr.setId(o.optString("id"));
			mr.setName(o.optString("name"));
			mr.setDoctor(o.optString("doctor"));
			mr.setTime(o.optString("time"));
			mr.setOffice(o.optString("office"));
			mr.setHospital(o.optString("hospital"));
			mr.setSick(o.optString("sick"));
			mr.setRecord(o.optString("record"));
			// The picture fields keep the strings the server sent; nothing is downloaded here.
			mr.setPic1_path(o.optString("pic1"));
			mr.setPic2_path(o.optString("pic2"));
			mr.setPic3_path(o.optString("pic3"));
			list.add(mr);
		}
		return list;
	}

	public void deleteRecord(String recordId, String time) {
		// The reply is not read, so this returns the same way whether the delete worked or the
		// server was unreachable.
		post("User/record_delete", "id", recordId, "time", time);
	}

	/** 修改病历文字信息，返回提示 */
	public String updateRecord(String rid, String tel, String name, String doctor, String visitDate,
			String office, String hospital, String sick, String record, String time) {
		// The visit date goes out under the field name "date".
		return msg(post("User/record_update", "id", rid, "tel", tel, "name", name, "doctor", doctor,
				"date", visitDate, "office", office, "hospital", hospital, "sick", sick,
				"record", record, "time", time));
	}

	/** 新增病历，图片（最多3张，依次为pic1..pic3）随表单上传。成功返回"200"，否则返回提示 */
	public String addRecord(String tel, String name, String doctor, String visitDate, String office,
			String hospital, String sick, String record, List<File> pics, String time) {
		// Same pairs as updateRecord without id; multipart adds them as text parts before the
		// pictures.
		String[] params = { "tel", tel, "name", name, "doctor", doctor, "date", visitDate, "office", office,
				"hospital", hospital, "sick", sick, "record", record, "time", time };
		MultipartBody.Builder body = multipart(params);
		// The i-th file becomes part "pic" + (i + 1), so list order decides each picture's slot,
		// e.g. two files give pic1 and pic2; an empty list sends text fields only, and a null list
		// throws NullPointerException.
		for (int i = 0; i < pics.size(); i++) {
			body.addFormDataPart("pic" + (i + 1), pics.get(i).getName(), RequestBody.create(JPEG, pics.get(i)));
		}
		// Sent through send directly, since post builds only url-encoded forms and cannot carry
		// files.
		JSONObject json = send(new Request.Builder().url(url("User/record_add")).post(body.build()).build());
		// "200" echoes the reply's error code, so callers test for that text rather than a
		// message.
		return ok(json) ? "200" : msg(json);
	}

	// ---------------- 健康档案 ----------------

	/** 健康档案，未填的项为"null"；失败为null */
	public HealthyRecord getHealthyRecord(String tel, String time) {
		JSONObject json = post("User/archive", "tel", tel, "time", time);
		if (!ok(json)) {
			return null;
		}
		// res is read as an object; its values are passed in the order the HealthyRecord
		// constructor takes them.
		JSONObject o = json.optJSONObject("res");
		// An item sent as JSON null comes out of optString as the text "null", which is how
		// unfilled items appear.
		return new HealthyRecord(o.optString("height"), o.optString("weight"), o.optString("marry"),
				o.optString("smoking"), o.optString("drinking"), o.optString("eating"),
				o.optString("sleeping"), o.optString("cacation"), o.optString("medicine"),
				o.optString("scord"));
	}

	/** 保存健康档案；服务器收下为true */
	public boolean upLoadHealthyRecord(String tel, HealthyRecord hr, String time) {
		// Only ok is checked, so an error code and no connection both give false.
		return ok(post("User/archive_save", "tel", tel, "height", hr.getUserHeight(), "weight", hr.getUserWeight(),
				"marry", hr.getUserMarry(), "smoking", hr.getUserSmoking(), "drinking", hr.getUserDrinking(),
				"eating", hr.getUserEating(), "sleeping", hr.getUserSleeping(),
				"cacation", hr.getUserCacation(), "medicine", hr.getUserTakeMedicine(),
				"scord", hr.getUserScord(), "time", time));
	}

	// ---------------- 用户 ----------------

	/**
	 * 登录。成功时存入账号（userTel、userPwd、userName、phpssouid、isIdentify、userId）和个人资料，
	 * 返回"登录成功"，否则返回原因
	 */
	public String login(Context ctx, String tel, String pwd, String time) {
		// The phone number is sent under "phone", not "tel".
		JSONObject json = post("Login/login", "phone", tel, "password", pwd, "time", time);
		if (!ok(json)) {
			return msg(json);
		}
		JSONObject o = json.optJSONObject("res");
		// Nothing is stored unless ok, so a failed login leaves the earlier saved account
		// untouched; the password is kept as typed.
		SharedPreferencesUtil.setParam(ctx, "userTel", tel);
		SharedPreferencesUtil.setParam(ctx, "userPwd", pwd);
		SharedPreferencesUtil.setParam(ctx, "userName", o.optString("username"));
		SharedPreferencesUtil.setParam(ctx, "phpssouid", o.optString("phpssouid"));
		// Stored as a boolean: true only for the string "1", false for any other value or a
		// missing field.
		SharedPreferencesUtil.setParam(ctx, "isIdentify", "1".equals(o.optString("identify")));
		SharedPreferencesUtil.setParam(ctx, "userId", o.optString("userid"));
		// A second blocking request on the same thread; its result is ignored, so a failed detail
		// fetch still returns the login message, and a login can take up to two requests'
		// timeouts.
		getUserDetail(ctx, tel, time);
		// The server's own msg is returned on success, not a fixed text.
		return json.optString("msg");
	}

	/** 注册，type 为 "user" 或 "doctor"，code 是发到该手机的验证码。成功返回"注册成功"，否则返回原因 */
	public String register(String tel, String pwd, String code, String type, String time) {
		// type and code are passed through unchecked; the server decides whether they are valid.
		return msg(post("Login/register", "phone", tel, "password", pwd, "code", code, "type", type,
				"time", time));
	}

	/** 取个人资料并存入 SharedPreferences。成功返回""，否则返回提示 */
	public String getUserDetail(Context ctx, String tel, String time) {
		JSONObject json = post("User/detail", "tel", tel, "time", time);
		if (!ok(json)) {
			return msg(json);
		}
		JSONObject o = json.optJSONObject("res");
		// Each field is stored as a String, so readers must pass a String default to getParam.
		SharedPreferencesUtil.setParam(ctx, "name", o.optString("name"));
		SharedPreferencesUtil.setParam(ctx, "nickname", o.optString("nickname"));
		SharedPreferencesUtil.setParam(ctx, "userSex", o.optString("sex"));
		SharedPreferencesUtil.setParam(ctx, "userMerry", o.optString("marry"));
		SharedPreferencesUtil.setParam(ctx, "userBirthday", o.optString("birthday"));
		// 年龄按生日的年份算，和修改资料时一样
		String year = o.optString("birthday").split("-")[0];
		// The year is the text before the first "-"; an empty or malformed birthday fails the
		// digit check, so userAge keeps its old value. Age is current year minus birth year,
		// ignoring month and day.
		if (year.matches("\\d+")) {
			// Stored as an Integer, unlike the other fields, so readers must pass an Integer
			// default.
			SharedPreferencesUtil.setParam(ctx, "userAge", Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year));
		}
		SharedPreferencesUtil.setParam(ctx, "userProfession", o.optString("profession"));
		SharedPreferencesUtil.setParam(ctx, "userCity", o.optString("city"));
		// "" means success here, unlike update, which returns "200".
		return "";
	}

	/** 修改个人资料。成功返回"200"，否则返回提示 */
	public String update(String tel, String name, String sex, String birthday, String profession,
			String marry, String time, String nickname) {
		JSONObject json = post("User/update", "tel", tel, "name", name, "sex", sex, "birthday", birthday,
				"profession", profession, "marry", marry, "nickname", nickname, "time", time);
		return ok(json) ? "200" : msg(json);
	}

	/** 用短信验证码重设密码。成功返回"修改成功"，否则返回原因 */
	public String retrieve(String appkey, String tel, String newPwd, String code, String time) {
		// zone is fixed to "86"; appkey is passed through from the caller.
		return msg(post("Login/retrieve", "appkey", appkey, "phone", tel, "password", newPwd,
				"code", code, "zone", "86", "time", time));
	}

	/** 给手机发验证码，返回会话id；失败为null */
	public String getCode(String tel, String time) {
		JSONObject json = post("Login/get_code", "phone", tel, "zone", "86", "time", time);
		// On success res holds the session id as text.
		return ok(json) ? json.optString("res") : null;
	}

	/** 上传头像（文件不存在时不上传） */
	public void uploadFile(String tel, File file) {
		// A missing file returns with no request and nothing to tell the caller.
		if (!file.exists()) {
			return;
		}
		// The picture goes in part "file" next to a text part "tel".
		RequestBody body = multipart("tel", tel)
				.addFormDataPart("file", file.getName(), RequestBody.create(JPEG, file)).build();
		send(new Request.Builder().url(url("User/upload_head")).post(body).build());
	}

	/** 意见反馈。成功返回提示，失败为null */
	public String upLoadAdvise(String comment, String time) {
		JSONObject json = post("User/advise", "content", comment, "time", time);
		// Null for both no connection and an error code, not NET_ERROR as msg would give.
		return ok(json) ? json.optString("msg") : null;
	}

	/** 医生认证。成功返回"认证成功&用户id"，否则返回原因 */
	public String Identify(String tel, String name, String hospital, String code, String time) {
		JSONObject json = post("User/identify", "tel", tel, "name", name, "hospital", hospital,
				"code", code, "time", time);
		// Success joins msg and res with "&", e.g. msg "认证成功" and res "12" give "认证成功&12", so the
		// id is the text after the first "&".
		return ok(json) ? json.optString("msg") + "&" + json.optString("res") : msg(json);
	}

	/** 医生认证申请：第一步的资料、证件编号和本人照片（文件不存在时不上传）。成功返回"提交成功"，否则返回原因 */
	public String approve(String tel, String name, String sex, String city, String hospital,
			String departments, String jobTitle, String departmentPhone, String practitionCode,
			String qualificationCode, String idCode, File image, String time) {
		String[] params = { "tel", tel, "name", name, "sex", sex, "city", city, "hospital", hospital,
				"departments", departments, "job_title", jobTitle, "department_phone", departmentPhone,
				"practition_code", practitionCode, "qualification_code", qualificationCode, "id_code", idCode,
				"time", time };
		MultipartBody.Builder body = multipart(params);
		// The image is optional; without it the request still goes out with the text fields.
		if (image.exists()) {
			body.addFormDataPart("image", image.getName(), RequestBody.create(JPEG, image));
		}
		// msg is returned on success and failure alike, so the caller tells them apart only by the
		// text.
		return msg(send(new Request.Builder().url(url("User/approve")).post(body.build()).build()));
	}

	// ---------------- 院长助手 ----------------

	/** 医院排名：hospitalName、dean（院长）、hospialAssess（医生评价的平均分），高的在前；失败为null */
	public List<Map<String, String>> getHospitalRanking(String time) {
		JSONObject json = post("Index/hospital_ranking", "time", time);
		// Each item becomes a Map of all its fields, so the key names are whatever the server
		// sends.
		return ok(json) ? maps(json.optJSONArray("res")) : null;
	}

	/** 医生排名：hospitalName（医院）、dean（医生）、hospialAssess（评分）、docId，高的在前；失败为null */
	public List<Map<String, String>> getDoctorRanking(String time) {
		// Same shape as getHospitalRanking, with docId added per item by the server.
		JSONObject json = post("Index/doctor_ranking", "time", time);
		return ok(json) ? maps(json.optJSONArray("res")) : null;
	}

	/** 医生信息：每个医生的评价数和不满意的患者数，不满意多的在前；失败为null */
	public List<DoctorAllMessageBean> getDoctorAllMessage(String time) {
		JSONObject json = post("Index/doctor_message", "time", time);
		if (!ok(json)) {
			return null;
		}
		List<DoctorAllMessageBean> list = new ArrayList<DoctorAllMessageBean>();
		JSONArray arr = json.optJSONArray("res");
		// A missing res gives an empty list; each field goes through optString, so absent ones are
		// "".
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			DoctorAllMessageBean bean = new DoctorAllMessageBean();
			bean.setDocId(o.optString("docId"));
			bean.setDoctor(o.optString("doctor"));
			bean.setDepartment(o.optString("department"));
			bean.setAssess(o.optString("assess"));
			bean.setDissatisfiedPatient(o.optString("dissatisfiedPatient"));
			list.add(bean);
		}
		return list;
	}

	// ---------------- 版本 ----------------

	/** 最新版本：versionCode、versionName、url（安装包）；失败为null */
	public HashMap<String, String> getVersion(String time) {
		JSONObject json = post("Index/version", "time", time);
		if (!ok(json)) {
			return null;
		}
		// res is read as an object holding the three version fields.
		JSONObject o = json.optJSONObject("res");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("versionCode", o.optString("versionCode"));
		map.put("versionName", o.optString("versionName"));
		// The package URL is moved onto the configured server, so the download follows
		// horusch.server when it is set.
		map.put("url", Config.toServer(o.optString("url")));
		return map;
	}

	// ---------------- 资讯、医院 ----------------

	/** 健康头条，每页10条，新的在前；失败为null，最后一页之后为空列表 */
	public List<HealthyNews> getHealthNewsList(Context ctx, int page, String time) {
		// page is sent as its decimal text.
		JSONObject json = post("Index/news_list", "page", String.valueOf(page), "time", time);
		if (!ok(json)) {
			return null;
		}
		List<HealthyNews> list = new ArrayList<HealthyNews>();
		JSONArray arr = json.optJSONArray("res");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			HealthyNews news = new HealthyNews();
			news.setTitle(o.optString("title"));
			news.setContent(o.optString("content"));
			news.setImgUrl(o.optString("thumb"));
			news.setContentUrl(o.optString("url"));
			list.add(news);
		}
		return list;
	}

	/** 医院列表；失败为null */
	public List<Hospital> getHospitalList(String time) {
		JSONObject json = post("Index/hospital_list", "time", time);
		if (!ok(json)) {
			return null;
		}
		List<Hospital> list = new ArrayList<Hospital>();
		JSONArray arr = json.optJSONArray("res");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			// Constructor arguments are positional; the field order must match Hospital's
			// constructor.
			list.add(new Hospital(o.optString("name"), o.optString("type"), o.optString("level"),
					o.optString("thumb"), o.optString("url")));
		}
		return list;
	}

	// ---------------- 请求与解析 ----------------

	/** "http://<server>/index.php/<action>" */
	private static String url(String action) {
		// Config.server() is read on every call, so a changed system property takes effect on the
		// next request.
		return Config.server() + "/index.php/" + action;
	}

	/** POST 表单 (name, value, name, value...; null 作 "")，返回回复的JSON，连不上为null */
	private static JSONObject post(String action, String... params) {
		FormBody.Builder form = new FormBody.Builder();
		// params must come in name/value pairs; e.g. ("a", "1", "b", null) gives a=1 and b="",
		// while an odd count reads past the end and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
		}
		return send(new Request.Builder().url(url(action)).post(form.build()).build());
	}

	/** 多部分表单的文字字段 (name, value, name, value...; null 作 "")，文件由调用者再加 */
	private static MultipartBody.Builder multipart(String... params) {
		// FORM gives multipart/form-data, which lets callers add file parts after the text fields.
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (int i = 0; i < params.length; i += 2) {
			body.addFormDataPart(params[i], params[i + 1] == null ? "" : params[i + 1]);
		}
		return body;
	}

	/**
	 * Runs the call synchronously on the calling thread and reads the whole body as one JSON
	 * object.
	 */
	private static JSONObject send(Request request) {
		try {
			Response response = client.newCall(request).execute();
			try {
				// The HTTP status is never looked at; a body that is not JSON, e.g. an HTML error
				// page, throws JSONException and gives null just like a network failure.
				return new JSONObject(response.body().string());
			} finally {
				// Closing in finally frees the connection even when reading or parsing throws.
				response.close();
			}
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean ok(JSONObject json) {
		// optString turns a numeric 200 into "200" too, so the check works whether the server
		// sends the code as text or number.
		return json != null && "200".equals(json.optString("error"));
	}

	/** 回复的 msg，连不上时为 NET_ERROR */
	private static String msg(JSONObject json) {
		return json == null ? NET_ERROR : json.optString("msg");
	}

	/** 医生（Doctor_score 的字段）及评价字段 */
	private static Doctor doctor(JSONObject o) {
		// A missing res object gives null rather than a Doctor with empty fields.
		if (o == null) {
			return null;
		}
		// Constructor arguments are positional; their order must match Doctor's constructor.
		Doctor d = new Doctor(o.optString("cid"), o.optString("doc_name"), o.optString("doc_ks"),
				o.optString("doc_zc"), o.optString("doc_rzyy"), o.optString("doc_thumb"),
				o.optString("fier"), o.optString("root"), o.optString("pass"), o.optString("doc_jj"),
				o.optString("good"), o.optString("bad"));
		d.setDocLink(o.optString("link"));
		// The fields ending in 1 belong to the first review and those ending in 2 to the added
		// one; each is "" when absent.
		d.setPjid1(o.optString("pjid1"));
		d.setPoint1(o.optString("point1"));
		d.setTime1(o.optString("time1"));
		d.setPjnr1(o.optString("pjnr1"));
		d.setPjid2(o.optString("pjid2"));
		d.setPoint2(o.optString("point2"));
		d.setTime2(o.optString("time2"));
		d.setPjnr2(o.optString("pjnr2"));
		d.setCommentEnd(o.optString("comment_end"));
		return d;
	}

	/** 每个对象的全部字段作一个 Map */
	private static List<Map<String, String>> maps(JSONArray arr) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			// Every key of the object is copied; the HashMap does not keep their order.
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value, numbers included, is stored as its string form.
				map.put(key, o.optString(key));
			}
			list.add(map);
		}
		return list;
	}

	private static List<Doctor> doctors(JSONArray arr) {
		List<Doctor> list = new ArrayList<Doctor>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			// An element that is not an object becomes a null entry, since doctor returns null for
			// it.
			list.add(doctor(arr.optJSONObject(i)));
		}
		return list;
	}
}
