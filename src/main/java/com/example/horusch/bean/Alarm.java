/*
 * Holds one medication reminder row in plain fields. A row has up to five reminder times, each
 * paired with its own PendingIntent request code, plus bell, status, drug, phone and start date.
 * All fields are set once in the constructor and read through final getters; id and type have no
 * getter.
 */
package com.example.horusch.bean;

/**
 * 一条服药提醒（alarm 表的一行）。
 */
public class Alarm {
	private String id;//数据库 _id
	private String content;//备注
	private String firstTime;//提醒时间 1-5 (H:mm)
	private String secondTime;
	private String thirdTime;
	private String fourthTime;
	private String fifthTime;
	/**
	 * Each requestCodeN belongs to the reminder time in the same slot; for example, requestCode2
	 * goes with secondTime. Like most fields, they are held as Strings.
	 */
	private String requestCode1;//每个提醒时间的 PendingIntent 请求码
	private String requestCode2;
	private String requestCode3;
	private String requestCode4;
	private String requestCode5;
	private String bellName;//铃声名
	/**
	 * AlarmReceiver passes "默认铃声" to the ringing screen when a fired alarm carries no bell path,
	 * matching the first form listed here.
	 */
	private String bellPath;//铃声路径：默认铃声 / uri&... / path&...
	private String status;//open / close
	private String type;
	/**
	 * tag is the only int field, and the constructor stores it as given.
	 */
	private int tag;
	private String drag;//药品
	private String tel;//电话
	private String startTime;//开始日期 (y-M-d)

	/**
	 * The arguments are positional and mostly Strings, so swapping two neighbours, such as
	 * firstTime and secondTime or two request codes, still compiles. Callers must keep the order
	 * of the fields above.
	 */
	public Alarm(String id, String content, String firstTime, String secondTime, String thirdTime, String fourthTime, String fifthTime, String requestCode1, String requestCode2, String requestCode3, String requestCode4, String requestCode5, String bellName, String bellPath, String status, String type, int tag, String drag, String tel, String startTime) {
		super();
		this.id = id;
		this.content = content;
		this.firstTime = firstTime;
		this.secondTime = secondTime;
		this.thirdTime = thirdTime;
		this.fourthTime = fourthTime;
		this.fifthTime = fifthTime;
		this.requestCode1 = requestCode1;
		this.requestCode2 = requestCode2;
		this.requestCode3 = requestCode3;
		this.requestCode4 = requestCode4;
		this.requestCode5 = requestCode5;
		this.bellName = bellName;
		this.bellPath = bellPath;
		this.status = status;
		this.type = type;
		this.tag = tag;
		this.drag = drag;
		this.tel = tel;
		this.startTime = startTime;
	}

	public final String getContent() {
		return content;
	}

	public final String getFirstTime() {
		return firstTime;
	}

	public final String getSecondTime() {
		return secondTime;
	}

	public final String getThirdTime() {
		return thirdTime;
	}

	public final String getFourthTime() {
		return fourthTime;
	}

	public final String getFifthTime() {
		return fifthTime;
	}

	public final String getRequestCode1() {
		return requestCode1;
	}

	public final String getRequestCode2() {
		return requestCode2;
	}

	public final String getRequestCode3() {
		return requestCode3;
	}

	public final String getRequestCode4() {
		return requestCode4;
	}

	public final String getRequestCode5() {
		return requestCode5;
	}

	public final String getBellName() {
		return bellName;
	}

	public final String getBellPath() {
		return bellPath;
	}

	public final String getStatus() {
		return status;
	}

	public final int getTag() {
		return tag;
	}

	public final String getDrag() {
		return drag;
	}

	public final String getTel() {
		return tel;
	}

	public final String getStartTime() {
		return startTime;
	}
}
