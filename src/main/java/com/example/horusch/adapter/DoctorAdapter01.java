/*
 * List adapter that shows one doctor per row: name, hospital, title, office, score and an avatar
 * loaded with Universal Image Loader. The constructor builds a single DisplayImageOptions that
 * every row uses. getView inflates item_doctor for new rows and stores their views in a
 * ViewHolder. Recycled rows are first cleared by resetViewHolder, then filled from the Doctor at
 * that position.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorAdapter01 extends BaseAdapter {

	private Context context;

	private List<Doctor> list;

	/**
	 * The placeholder is used for loading, failure and an empty URI. Bitmaps are cached in memory
	 * and on disk. RGB_565 halves memory per pixel compared with ARGB_8888.
	 */
	DisplayImageOptions options;

	public DoctorAdapter01(Context context, List<Doctor> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head)
				.showImageOnFail(R.drawable.user_head)
				.showImageForEmptyUri(R.drawable.user_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_doctor, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_doctor);
			vh.tv_hospital = (TextView) convertView
					.findViewById(R.id.tv_doctor_hospital);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_doctor_title);
			vh.tv_office = (TextView) convertView
					.findViewById(R.id.tv_doctor_office);
			vh.tv_point = (TextView) convertView.findViewById(R.id.tv_doctor_point);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
			// Clearing first keeps a recycled row from briefly showing the previous doctor's text
			// or avatar.
			vh.resetViewHolder();
		}
		Doctor doc = list.get(position);
		String docName = doc.getDocName();
		String docHospital = doc.getDocHospital();
		String docImagePath = doc.getDocImagePath();
		String docPoint = doc.getDocPoint();
		String docTitle = doc.getDocTitle();
		String docOffice = doc.getDocOffice();
		vh.tv_hospital.setText(docHospital);
		vh.tv_name.setText(docName);
		vh.tv_title.setText(docTitle);
		vh.tv_office.setText(docOffice);
		vh.tv_point.setText(docPoint);
		// TextUtils.isEmpty returns true for both null and "", so either one takes the placeholder
		// branch.
		if (!TextUtils.isEmpty(docImagePath)) {
			// 显示图片的配置
			ImageLoader.getInstance().displayImage(docImagePath, vh.iv, options);
		}else {
			// With no image path the row's pending load is cancelled and the default avatar set.
			ImageLoader.getInstance().cancelDisplayTask(vh.iv);
			vh.iv.setImageResource(R.drawable.user_head);
		}
		return convertView;
	}

	/**
	 * Holds the row's six views so findViewById runs once per inflated row; resetViewHolder relies
	 * on every field having been set.
	 */
	class ViewHolder {
		ImageView iv;
		TextView tv_name;
		TextView tv_hospital;
		TextView tv_title;
		TextView tv_point;
		TextView tv_office;
		
		/**
		 * Sets the image drawable and all five texts to null so the row starts blank before
		 * rebinding.
		 */
		private void resetViewHolder(){
			iv.setImageDrawable(null);
			tv_hospital.setText(null);
			tv_name.setText(null);
			tv_title.setText(null);
			tv_point.setText(null);
			tv_office.setText(null);
		}
	}

}
