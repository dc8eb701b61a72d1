/*
 * Renders EstimateMessage reviews as a score with the 分 suffix, a time, a reviewer name, the main
 * text and an optional second text block, with no image. getView reuses or inflates an
 * item_listviewforscrollview row, then looks up every child view on each call because no holder is
 * cached.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.EstimateMessage;

import java.util.List;

public class ListViewForScrollViewAdapter extends BaseAdapter {
	// 常用属性
	List<EstimateMessage> list;// 评价信息列表数据
	Context context;

	public ListViewForScrollViewAdapter(Context context, List<EstimateMessage> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// 转换来的布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listviewforscrollview, null);
		}
		LinearLayout ll_detail_pjnr2 = (LinearLayout) convertView.findViewById(R.id.ll_detail_pjnr2);
		//设置用户名 评分， 评价时间， 评价内容
		TextView tv_point = (TextView) convertView.findViewById(R.id.tv_detail_point);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_detail_time);
		TextView tv_pjnr = (TextView) convertView.findViewById(R.id.tv_detail_pjnr);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
		TextView tv_pjnr2 = (TextView) convertView.findViewById(R.id.tv_detail_pjnr2);
		// 取出数据源
		EstimateMessage msg = list.get(position);
		// The score is joined to the suffix as text, so a point of 4 displays "4分".
		tv_point.setText(msg.getPoint()+"分");
		tv_time.setText(msg.getEstimateTime());
		tv_pjnr.setText(msg.getPjnr());
		tv_name.setText(msg.getUserName());
		// A null or empty second text hides its whole container. The VISIBLE branch restores it on
		// recycled rows that an earlier review had hidden.
		if (TextUtils.isEmpty(msg.getPjnr2())) {
			ll_detail_pjnr2.setVisibility(View.GONE);
		}else {
			ll_detail_pjnr2.setVisibility(View.VISIBLE);
			tv_pjnr2.setText(msg.getPjnr2());
		}
	return convertView;
}
}
