/*
 * Reuses the evaluation list with its own layout and type "1", requesting good evaluations only.
 */
package com.example.horusch.fragment;

import com.example.horusch.R;

/**
 * 好评页
 */
public class GoodAsessFragment extends AllAsessFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.frament_goodl_asess;
	}

	@Override
	protected String getType() {
		return "1";
	}
}
