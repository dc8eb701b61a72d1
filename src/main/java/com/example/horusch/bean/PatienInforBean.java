/*
 * Holds a patient's name, phone and assessment as strings. Being Serializable, it can be passed
 * whole between screens or stored.
 */
package com.example.horusch.bean;

import java.io.Serializable;

public class PatienInforBean implements Serializable {

	/**
	 * The fixed id keeps older serialized copies readable after compatible field changes, which a
	 * computed id would not.
	 */
	private static final long serialVersionUID = 56464566L;
	private String patienName; // 患者名字
	private String patienPhone;// 患者手机号

	public final String getPatienName() {
		return patienName;
	}

	public final void setPatienName(String patienName) {
		this.patienName = patienName;
	}

	public final String getPatienPhone() {
		return patienPhone;
	}

	public final void setPatienPhone(String patienPhone) {
		this.patienPhone = patienPhone;
	}

	public final String getPatienAssess() {
		return patienAssess;
	}

	public final void setPatienAssess(String patienAssess) {
		this.patienAssess = patienAssess;
	}

	/**
	 * This field is declared after its accessors, which Java allows, because field order does not
	 * affect its use in methods.
	 */
	private String patienAssess; // 患者认知

}
