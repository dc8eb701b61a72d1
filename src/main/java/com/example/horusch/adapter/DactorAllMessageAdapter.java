/*
 * List adapter for doctor summary rows that alternates between two row layouts by position parity.
 * Through getItemViewType and getViewTypeCount, the ListView reuses an even row only for even
 * positions and an odd row only for odd ones. getView inflates or reuses a row, caches its
 * TextViews in a ViewHolder and fills them from the bean. It also binds a select action that opens
 * the doctor detail screen with that bean's docId.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.activity.DoctorFamousActivity_;
import com.example.horusch.bean.DoctorAllMessageBean;

import java.util.List;

public class DactorAllMessageAdapter extends BaseAdapter {

	/**
	 * getViewTypeCount below returns 2, and getItemViewType only ever produces TYPE_1 or TYPE_2.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	private Context context;
	private List<DoctorAllMessageBean> list;

	public DactorAllMessageAdapter(Context context,
			List<DoctorAllMessageBean> list) {
		this.context = context;
		this.list = list;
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
	
	//获取当前position的项所对应的布局索引
	@Override
	public int getItemViewType(int position) {
		// Even positions get TYPE_1 and odd ones TYPE_2, e.g. position 4 gives 0 and position 5
		// gives 1.
		return position%2 == 0 ? TYPE_1:TYPE_2;  
	}
	
    //获取所有的布局种类
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns, 0 and 1, or
		// recycled views could be handed to the wrong type.
		return 2;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		int type=getItemViewType(position);
		ViewHolder viewHolder;
		// A reused contentView always has the same type as this position, so its tag is a
		// ViewHolder built for a matching layout.
		if (null == contentView) {
			switch (type) {
			case TYPE_1:
				contentView = LayoutInflater.from(context).inflate(
						R.layout.item_doctor_all_message_adapter_two, null);
				break;

			case TYPE_2:
				contentView = LayoutInflater.from(context).inflate(
						R.layout.item_doctor_all_message_adapter_odd, null);
				break;

			default:
				break;
			}

			viewHolder = new ViewHolder();
			viewHolder.tvDoctor = (TextView) contentView
					.findViewById(R.id.tv_doctor);
			viewHolder.tvDepartment = (TextView) contentView
					.findViewById(R.id.tv_department);
			viewHolder.tvAssess = (TextView) contentView
					.findViewById(R.id.tv_assess);
			viewHolder.tvPatient = (TextView) contentView
					.findViewById(R.id.tv_patient);
			viewHolder.tvSelect = (TextView) contentView
					.findViewById(R.id.tv_select);

			contentView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		final DoctorAllMessageBean bean = list.get(position);
		viewHolder.tvDoctor.setText(bean.getDoctor());
		viewHolder.tvDepartment.setText(bean.getDepartment());
		viewHolder.tvAssess.setText(bean.getAssess());
		viewHolder.tvPatient.setText(bean.getDissatisfiedPatient());
		// The listener is replaced on every bind, so a recycled row opens the bean for its current
		// position, not the one it first showed.
		viewHolder.tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , DoctorFamousActivity_.class);
		        intent.putExtra("docUri", "33131");
		        intent.putExtra("docLink", "231123");
		        intent.putExtra("docId", bean.getDocId());
		        intent.putExtra("docPoint", "2");
		        context.startActivity(intent);
			}
		});
		return contentView;
	}

           
	/**
	 * Inner (non-static) holder for the five TextViews, so findViewById runs only once per
	 * inflated row.
	 */
	class ViewHolder {
		TextView tvDoctor;
		TextView tvDepartment;
		TextView tvAssess;
		TextView tvPatient;
		TextView tvSelect;
	}

}
