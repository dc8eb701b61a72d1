/*
 * Edits the basic part of a health record: height, weight and marital status. onCreateView
 * pre-fills the fields from the "healthyRecord" argument, and the status text opens a two-choice
 * dialog. getUserInfo builds a HealthyRecord from whatever is on screen and hands it straight to
 * the caller's callback.
 */
package com.example.horusch.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.horusch.OnUserInfo;
import com.example.horusch.R;
import com.example.horusch.bean.HealthyRecord;

/**
 * 健康档案的基本信息页：身高、体重、婚姻状况。
 */
public class UserBasicFragment extends Fragment implements View.OnClickListener {

	EditText et_height;// 身高
	EditText et_weight;// 体重
	TextView tv_marital_status;// 婚姻状况
	AlertDialog.Builder mBuilder;
	View view;
	private OnUserInfo onUserInfo;

	// 选项列表
	String[] items = { "未婚", "已婚" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One builder serves every dialog; each tap calls setItems again, which replaces the
		// previous item listener.
		mBuilder = new AlertDialog.Builder(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_user_basic, null);
		et_height = (EditText) view.findViewById(R.id.et_height);
		et_weight = (EditText) view.findViewById(R.id.et_weight);
		tv_marital_status = (TextView) view.findViewById(R.id.tv_marital_status);
		tv_marital_status.setOnClickListener(this);
		// 云端档案（可能为null）；字面值"null"表示未填写，保留布局中的文字
		HealthyRecord hr = (HealthyRecord) getArguments().get("healthyRecord");
		if (hr != null) {
			if (!"null".equals(hr.getUserHeight())) {
				et_height.setText(hr.getUserHeight());
			}
			if (!"null".equals(hr.getUserWeight())) {
				et_weight.setText(hr.getUserWeight());
			}
			if (!"null".equals(hr.getUserMarry())) {
				tv_marital_status.setText(hr.getUserMarry());
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_marital_status) {
			mBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen text replaces the status, so getUserInfo later reads one of these
					// two strings, unless the pre-filled or layout text was never changed.
					tv_marital_status.setText(items[which]);
				}
			});
			mBuilder.create().show();
		}
	}

	/**
	 * Must be called after onCreateView. Only height, weight and marriage are filled; the habit
	 * fields are left null.
	 */
	public void getUserInfo(OnUserInfo onUserInfo) {
		this.onUserInfo = onUserInfo;
		// The callback runs synchronously inside this call, with the marital status passed exactly
		// as it is displayed.
		onUserInfo.getInfo(new HealthyRecord(et_height.getText().toString(),
				et_weight.getText().toString(), tv_marital_status.getText()
						.toString(), null, null, null, null, null, null, null));
	}
}
