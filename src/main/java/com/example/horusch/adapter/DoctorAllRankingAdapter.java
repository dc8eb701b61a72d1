/*
 * Binds a list of string maps to ranking rows whose layout alternates by position, and opens
 * DoctorFamousActivity_ for a row's docId when its clickable area is tapped. getViewTypeCount and
 * getItemViewType together declare two row layouts, so the list only hands getView a recycled view
 * of the layout that position needs. Row text comes from the map keys hospitalName, dean and
 * hospialAssess.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.activity.DoctorFamousActivity_;

import java.util.List;
import java.util.Map;

public class DoctorAllRankingAdapter extends BaseAdapter{
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	private Context context;
	private List<Map<String, String>> listMap;
	public DoctorAllRankingAdapter(Context context,
			List<Map<String, String>> listMap) {
		super();
		this.context = context;
		this.listMap = listMap;
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Even positions get TYPE_0 (the gray layout) and odd ones TYPE_1; for example, position 3
		// gives 3 % 2 = 1, the plain layout.
		return position % 2 == 0 ? TYPE_0 : TYPE_1;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		final Map<String, String> map;
		final ViewHolder vh ;
		int type = getItemViewType(position);
		// A view is inflated only when none is offered for reuse, and the holder caches the
		// lookups so reused rows skip findViewById.
		if (contentView == null) {
			switch (type) {
			case TYPE_0:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_hospital_ranking_gray,null);
				break;
			case TYPE_1:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_hospital_ranking,null);
				break;
			}
			vh = new ViewHolder();
			vh.tvHospitalName = (TextView) contentView.findViewById(R.id.tv_hospital_name);
			vh.tvDean = (TextView) contentView.findViewById(R.id.tv_bean);
			vh.tvHospitalAssess = (TextView) contentView.findViewById(R.id.tv_hospital_assess);
			vh.llOnclick = (LinearLayout)contentView.findViewById(R.id.ll_on);
			// The holder is stored on the view's tag so the else branch can recover it from a
			// recycled row.
			contentView.setTag(vh);
		}else {
			vh = (ViewHolder) contentView.getTag();
		}
		map = listMap.get(position);
		vh.tvHospitalName.setText(map.get("hospitalName"));
		vh.tvDean.setText(map.get("dean"));
		vh.tvHospitalAssess.setText(map.get("hospialAssess"));
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// so a recycled row opens the doctor for its current map.
		vh.llOnclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, DoctorFamousActivity_.class);
				it.putExtra("docUri", "33131");
				it.putExtra("docLink", "231123");
				// Only docId comes from the row's data; the other three extras are constant for
				// every row.
				it.putExtra("docId", map.get("docId"));
				it.putExtra("docPoint", "2");
				context.startActivity(it);
			}
		});
		return contentView;
	}
	 class ViewHolder{
			private TextView tvHospitalName;
			private TextView tvDean;
			private TextView tvHospitalAssess;
			private LinearLayout llOnclick;
	}

}
