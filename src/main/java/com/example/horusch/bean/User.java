/*
 * Holds a user's birthday, which can be written here but not read back.
 */
package com.example.horusch.bean;

/**
 * 用户资料。
 */
public class User {
	private String birthday;//生日

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
