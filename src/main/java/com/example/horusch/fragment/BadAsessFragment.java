/*
 * Reuses the evaluation list with its own layout and type "2", so the server is asked for bad
 * evaluations only.
 */
package com.example.horusch.fragment;

import com.example.horusch.R;

/**
 * 差评页
 */
public class BadAsessFragment extends AllAsessFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.frament_bad_asess;
	}

	@Override
	protected String getType() {
		return "2";
	}
}
