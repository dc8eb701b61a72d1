/*
 * Reuses the user registration form with its own layout, its six control ids in the same order,
 * and account type "doctor".
 */
package com.example.horusch.fragment;

import com.example.horusch.R;

/**
 * 医生注册页：与用户注册相同，账号类型为医生
 */
public class RigisterDoctorFragment extends RigisterUserFragment {

	public RigisterDoctorFragment() {
		layout = R.layout.fragmnet_rigister_doctor;
		ids = new int[] { R.id.et_register_tel01, R.id.et_register_code01,
				R.id.bt_getcode01, R.id.et_register_pwd01,
				R.id.et_register_pwd201, R.id.bt_register01 };
		type = "doctor";
	}
}
