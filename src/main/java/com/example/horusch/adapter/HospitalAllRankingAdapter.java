/*
 * Binds string maps to hospital ranking rows, alternating a gray and a plain layout by position
 * parity. Declaring two view types lets the list recycle each layout separately. getView caches
 * the three TextViews in a tag-held ViewHolder and fills them from the keys hospitalName, dean and
 * hospialAssess; the rows have no click handling.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.horusch.R;

import java.util.List;
import java.util.Map;

public class HospitalAllRankingAdapter extends BaseAdapter{
	//常用属性
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	private Context context;
	private List<Map<String, String>> listMap;
	public HospitalAllRankingAdapter(Context context,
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
		// Position 4 gives 4 % 2 = 0, which is TYPE_0 and the gray layout; position 5 gives TYPE_1
		// and the plain one.
		return position % 2 == 0 ? TYPE_0 : TYPE_1;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		final ViewHolder vh ;
		int type = getItemViewType(position);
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
			contentView.setTag(vh);
		}else {
			vh = (ViewHolder) contentView.getTag();
		}
		// A key missing from the map yields null, which setText shows as an empty field.
		final Map<String, String> map = listMap.get(position);
		vh.tvHospitalName.setText(map.get("hospitalName"));
		vh.tvDean.setText(map.get("dean"));
		vh.tvHospitalAssess.setText(map.get("hospialAssess"));
		return contentView;
	}
	 class ViewHolder{
			private TextView tvHospitalName;
			private TextView tvDean;
			private TextView tvHospitalAssess;
	}
}
