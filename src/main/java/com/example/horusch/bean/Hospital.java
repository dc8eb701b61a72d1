/*
 * Holds one hospital's name, type, level, image path and link as mutable strings, with no checks
 * on any of them.
 */
package com.example.horusch.bean;

public class Hospital {
	private String hospitalName;//医院名字
	private String hospitalType;//医院类型
	private String hospitalLevel;//医院等级
	private String hospitalImagepath;//图片
	private String hospitalLink;//路径
	
	public Hospital() {
		super();
	}
	
	/**
	 * Five String parameters are stored in this order, so swapped arguments are not caught by the
	 * compiler. The no-argument constructor above leaves all five fields null.
	 */
	public Hospital(String hospitalName, String hospitalType,
			String hospitalLevel, String hospitalImagepath, String hospitalLink) {
		super();
		this.hospitalName = hospitalName;
		this.hospitalType = hospitalType;
		this.hospitalLevel = hospitalLevel;
		this.hospitalImagepath = hospitalImagepath;
		this.hospitalLink = hospitalLink;
	}



	public final String getHospitalName() {
		return hospitalName;
	}

	public final void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public final String getHospitalType() {
		return hospitalType;
	}

	public final void setHospitalType(String hospitalType) {
		this.hospitalType = hospitalType;
	}

	public final String getHospitalLevel() {
		return hospitalLevel;
	}

	public final void setHospitalLevel(String hospitalLevel) {
		this.hospitalLevel = hospitalLevel;
	}

	public final String getHospitalImagepath() {
		return hospitalImagepath;
	}

	public final void setHospitalImagepath(String hospitalImagepath) {
		this.hospitalImagepath = hospitalImagepath;
	}

	public final String getHospitalLink() {
		return hospitalLink;
	}

	public final void setHospitalLink(String hospitalLink) {
		this.hospitalLink = hospitalLink;
	}
	
}
