/*
 * Holds one row of the overall doctor ranking: an id, name and department plus two counts, all
 * kept as strings. There is no logic; callers fill a row through the setters and read it back
 * through the getters, and the accessors are final, so subclasses cannot override them.
 */
package com.example.horusch.bean;

/**
 * 医生总排行的一行。
 */
public class DoctorAllMessageBean {
	private String docId;//医生 id
	private String doctor;//医生名
	private String department;//科室
	/**
	 * The counts are stored as text, so sorting or adding them needs parsing first.
	 */
	private String assess;//评价数
	private String dissatisfiedPatient;//不满意的患者数

	public DoctorAllMessageBean() {
		super();
	}

	public final String getDocId() {
		return docId;
	}

	public final void setDocId(String docId) {
		this.docId = docId;
	}

	public final String getDoctor() {
		return doctor;
	}

	public final void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public final String getDepartment() {
		return department;
	}

	public final void setDepartment(String department) {
		this.department = department;
	}

	public final String getAssess() {
		return assess;
	}

	public final void setAssess(String assess) {
		this.assess = assess;
	}

	public final String getDissatisfiedPatient() {
		return dissatisfiedPatient;
	}

	public final void setDissatisfiedPatient(String dissatisfiedPatient) {
		this.dissatisfiedPatient = dissatisfiedPatient;
	}
}
