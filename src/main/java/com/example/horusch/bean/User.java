package com.example.horusch.bean;

/**
 * 用户资料。
 */
public class User {
	private String tel;//手机号
	private String name;//姓名
	private String nickname;//昵称
	private String sex;//性别
	private String birthday;//生日
	private String marry;//婚姻
	private String profession;//职业
	private String city;//城市

	public User() {
		super();
	}

	public final String getTel() {
		return tel;
	}

	public final void setTel(String tel) {
		this.tel = tel;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getSex() {
		return sex;
	}

	public final void setSex(String sex) {
		this.sex = sex;
	}

	public final String getBirthday() {
		return birthday;
	}

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public final String getMarry() {
		return marry;
	}

	public final void setMarry(String marry) {
		this.marry = marry;
	}

	public final String getProfession() {
		return profession;
	}

	public final void setProfession(String profession) {
		this.profession = profession;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}
}
