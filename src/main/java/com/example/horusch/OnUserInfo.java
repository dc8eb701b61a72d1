package com.example.horusch;

import com.example.horusch.bean.HealthyRecord;

/**
 * 档案页的 Fragment 把用户填写的信息交回 MyArchivesActivity。
 */
public interface OnUserInfo {
	void getInfo(HealthyRecord healthyRecord);
}
