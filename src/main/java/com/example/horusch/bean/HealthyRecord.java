/*
 * Holds a patient's health answers, such as height, weight, marriage, smoking, drinking, eating,
 * sleeping and medicine, all kept as strings. It is Serializable, so an instance can be written
 * whole into a stream or an Android Intent extra.
 */
package com.example.horusch.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * renaming a field then changes it, and streams written before the change fail to deserialize.
 */
public class HealthyRecord implements Serializable {
	private String userHeight; //患者身高
	private String userWeight; // 患者体重
	private String userMarry; // 患者婚姻
	private String userSmoking; // 抽烟
	private String userDrinking; // 喝酒
	private String userEating; // 吃饭
	private String userSleeping;// 睡觉
	private String userCacation;
	private String userTakeMedicine; // 是否吃药
	private String userScord;
	/**
	 * Leaves every field null. Callers fill the fields through the setters afterwards.
	 */
	public HealthyRecord() {
		super();
	}
	
	/**
	 * The ten parameters follow the field order, starting with height and weight and ending with
	 * userScord. All of them are String, so passing two values in swapped order still compiles and
	 * silently stores them in the wrong fields.
	 */
	public HealthyRecord(String userHeight, String userWeight,
			String userMarry, String userSmoking, String userDrinking,
			String userEating, String userSleeping, String userCacation,
			String userTakeMedicine, String userScord) {
		super();
		this.userHeight = userHeight;
		this.userWeight = userWeight;
		this.userMarry = userMarry;
		this.userSmoking = userSmoking;
		this.userDrinking = userDrinking;
		this.userEating = userEating;
		this.userSleeping = userSleeping;
		this.userCacation = userCacation;
		this.userTakeMedicine = userTakeMedicine;
		this.userScord = userScord;
	}


	public final String getUserScord() {
		return userScord;
	}

	public final void setUserScord(String userScord) {
		this.userScord = userScord;
	}

	public final String getUserHeight() {
		return userHeight;
	}
	
	public final void setUserHeight(String userHeight) {
		this.userHeight = userHeight;
	}
	public final String getUserWeight() {
		return userWeight;
	}
	public final void setUserWeight(String userWeight) {
		this.userWeight = userWeight;
	}
	public final String getUserMarry() {
		return userMarry;
	}
	public final void setUserMarry(String userMarry) {
		this.userMarry = userMarry;
	}
	public final String getUserSmoking() {
		return userSmoking;
	}
	public final void setUserSmoking(String userSmoking) {
		this.userSmoking = userSmoking;
	}
	public final String getUserDrinking() {
		return userDrinking;
	}
	public final void setUserDrinking(String userDrinking) {
		this.userDrinking = userDrinking;
	}
	public final String getUserEating() {
		return userEating;
	}
	public final void setUserEating(String userEating) {
		this.userEating = userEating;
	}
	public final String getUserSleeping() {
		return userSleeping;
	}
	public final void setUserSleeping(String userSleeping) {
		this.userSleeping = userSleeping;
	}
	public final String getUserCacation() {
		return userCacation;
	}
	public final void setUserCacation(String userCacation) {
		this.userCacation = userCacation;
	}
	public final String getUserTakeMedicine() {
		return userTakeMedicine;
	}
	public final void setUserTakeMedicine(String userTakeMedicine) {
		this.userTakeMedicine = userTakeMedicine;
	}
	
}
