/*
 * Shows MedicalRecord entries as rows with an id, doctor, hospital, office and a date split into a
 * month/day field and a year field. getView inflates item_record and caches its views in a
 * ViewHolder on the tag, or blanks a recycled row's texts with resetViewHolder. It then binds the
 * record at that position. Row background and left-line colour alternate by position parity.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.MedicalRecord;

import java.util.List;

public class MedicalRecordAdapter extends BaseAdapter{
	// 常用属性
	List<MedicalRecord> list;// 装所有病历数据
	Context context;
	
	
	public MedicalRecordAdapter(Context context, List<MedicalRecord> list) {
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
		// 给View对象设置布局
		ViewHolder vh;
		 if(convertView==null){
			// 转换来的布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_record, null);
			vh = new ViewHolder();
			// 缓存尤其重要，否则将成几何级倍数增长 的滑动卡顿
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_record_id);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_record_name);
			vh.tv_hospital = (TextView) convertView.findViewById(R.id.tv_record_hospital);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_record_time);
			vh.tv_year = (TextView) convertView.findViewById(R.id.tv_record_year);
			vh.tv_office = (TextView) convertView.findViewById(R.id.tv_record_office);
			vh.tv_leftLine = (TextView) convertView.findViewById(R.id.tv_record_color);
			
			
			
			// 缓存布局
			convertView.setTag(vh);
			
		}else{
			// 1.取出ViewHolder
			vh = (ViewHolder) convertView.getTag();
			// Clearing the recycled row keeps the previous record's date from showing when this
			// record's time has no dash.
			vh.resetViewHolder();
		}
		
		// 取出数据源
		MedicalRecord mr = list.get(position);
		String id = mr.getId();
		String doctor = mr.getDoctor();
		String hospital = mr.getHospital();
		String time = mr.getTime();
		String office = mr.getOffice();
		// 设置数据
		vh.tv_id.setText(id);
		vh.tv_name.setText(doctor);
		vh.tv_hospital.setText(hospital);
		vh.tv_office.setText(office);
		// A value shaped yyyy-MM-dd splits into {yyyy, MM, dd}. The time field then shows MM/dd
		// and the year field shows yyyy. Without a dash both fields stay as inflated or as
		// resetViewHolder left them.
		if (time.contains("-")) {
			String[] strs = time.split("-");
			// 格式 yyyy-MM-dd
			vh.tv_time.setText(strs[1] + "/" + strs[2]);
			vh.tv_year.setText(strs[0]);
		}
		// Even rows get a transparent background and a #26c8e3 left line; odd rows get the
		// bg_bt_user_center drawable and #24e1d0. Both branches set both values, so a recycled row
		// never keeps the other parity's look.
		if (position%2 ==0 ) {
			convertView.setBackgroundColor(Color.parseColor("#00000000"));
			vh.tv_leftLine.setBackgroundColor(Color.parseColor("#26c8e3"));
		}else {
			convertView.setBackgroundResource(R.drawable.bg_bt_user_center);
			vh.tv_leftLine.setBackgroundColor(Color.parseColor("#24e1d0"));
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView iv;
		TextView tv_id;
		TextView tv_name;
		TextView tv_hospital;
		TextView tv_time;
		TextView tv_year;
		TextView tv_office;
		TextView tv_leftLine;
		
		/**
		 * Clears the six text fields only. The row background and left-line colour are left alone
		 * because the parity branch in getView sets them on every bind.
		 */
		private void resetViewHolder() {
			//清空数据，缓存尤其重要，否则将成几何级倍数增长 的滑动卡顿
			tv_hospital.setText(null);
			tv_name.setText(null);
			tv_id.setText(null);
			tv_time.setText(null);
			tv_year.setText(null);
			tv_office.setText(null);
		}
	}
}
