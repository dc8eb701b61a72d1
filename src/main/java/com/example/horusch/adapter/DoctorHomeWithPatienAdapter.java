/*
 * Shows PatienInforBean entries as rows of name, phone and assessment text, switching between two
 * layouts by position parity. getItemViewType and getViewTypeCount keep recycled views matched to
 * their layout. getView inflates once per new view, caches the three TextViews in a ViewHolder on
 * the view's tag, then fills them from the bean at that position.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.PatienInforBean;

import java.util.List;

public class DoctorHomeWithPatienAdapter extends BaseAdapter{
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	private final int TYPE_2 = 2;
	
	private Context context;
	private List<PatienInforBean> listPatien;
	public DoctorHomeWithPatienAdapter(Context context,
			List<PatienInforBean> listPatien) {
		super();
		this.context = context;
		this.listPatien = listPatien;
	}

	@Override
	public int getCount() {
		return listPatien.size();
	}

	@Override
	public Object getItem(int position) {
		return listPatien.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to TYPE_0 (item_patien_infor), position 1 to TYPE_1
		// (item_patien_infor_wthite), and the pattern repeats.
		return position % 2 == 0 ? TYPE_0 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns, which is two, so
		// the list keeps a separate recycle pool for each layout.
		return 2;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		final ViewHolder vh ;
		int type = getItemViewType(position);
		if (contentView == null) {
			switch (type) {
			case TYPE_0:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_patien_infor,null);
				break;
			case TYPE_1:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_patien_infor_wthite,null);
				break;
			case TYPE_2:
				
				break;
			}
			vh = new ViewHolder();
			vh.patienName = (TextView) contentView.findViewById(R.id.tv_patien_name);
			vh.patienPhone = (TextView) contentView.findViewById(R.id.tv_patien_phone);
			vh.patienAssess = (TextView) contentView.findViewById(R.id.tv_assess);
			contentView.setTag(vh);
		}else {
			vh = (ViewHolder) contentView.getTag();
		}
		// All three texts are set on every call, reused or not, overwriting whatever the recycled
		// row showed for its earlier position.
		final PatienInforBean piInfor = listPatien.get(position);
		vh.patienName.setText(piInfor.getPatienName());
		vh.patienPhone.setText(piInfor.getPatienPhone());
		vh.patienAssess.setText(piInfor.getPatienAssess());
		return contentView;
	}
	class ViewHolder{
		TextView patienName;
		TextView patienPhone;
		TextView patienAssess;
	}
}
