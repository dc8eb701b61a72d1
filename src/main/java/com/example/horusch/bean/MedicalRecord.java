/*
 * Carries one patient medical record between screens: patient, visit date, doctor, department,
 * hospital, diagnosis, notes and up to three picture paths. Being Serializable lets the whole
 * object travel as an Intent extra. Every field is a String, and any field added later must also
 * be serializable for that to keep working. It only stores values, through final getters and
 * setters.
 */
package com.example.horusch.bean;

import java.io.Serializable;

/**
 * 一份病历。Serializable: it is handed to the detail screen as the "mr" extra.
 * time is "yyyy-MM-dd"; an empty pic path means no picture.
 */
public class MedicalRecord implements Serializable {
	/**
	 * The explicit version id stops Java serialization from computing one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;//病历 id
	private String name;//患者姓名
	private String time;//就诊时间
	private String doctor;//医生
	private String office;//科室
	private String hospital;//医院
	private String sick;//病名
	private String record;//病历内容
	/**
	 * There are three fixed picture slots. Callers check each path for emptiness instead of
	 * assuming all three are filled.
	 */
	private String pic1_path;//图片地址
	private String pic2_path;
	private String pic3_path;

	public MedicalRecord() {
		super();
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getTime() {
		return time;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final String getDoctor() {
		return doctor;
	}

	public final void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public final String getOffice() {
		return office;
	}

	public final void setOffice(String office) {
		this.office = office;
	}

	public final String getHospital() {
		return hospital;
	}

	public final void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public final String getSick() {
		return sick;
	}

	public final void setSick(String sick) {
		this.sick = sick;
	}

	public final String getRecord() {
		return record;
	}

	public final void setRecord(String record) {
		this.record = record;
	}

	public final String getPic1_path() {
		return pic1_path;
	}

	public final void setPic1_path(String pic1_path) {
		this.pic1_path = pic1_path;
	}

	public final String getPic2_path() {
		return pic2_path;
	}

	public final void setPic2_path(String pic2_path) {
		this.pic2_path = pic2_path;
	}

	public final String getPic3_path() {
		return pic3_path;
	}

	public final void setPic3_path(String pic3_path) {
		this.pic3_path = pic3_path;
	}
}
