/*
 * Lists Hospital entries as name, level and type text beside a rounded image loaded by Universal
 * Image Loader. One DisplayImageOptions object, built in the constructor, is shared by every row.
 * getView either inflates item_hospital and caches its views in a ViewHolder on the tag, or takes
 * a recycled row's holder and blanks it with resetViewHolder. Either way, it then fills the row
 * from the hospital at that position.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.Hospital;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	// 常用属性
	List<Hospital> list;// 装所有医院数据
	Context context;
	
	DisplayImageOptions options;// 图片加载属性配置
	/**
	 * RoundedBitmapDisplayer(10) rounds the corners with a radius of 10. icon_empty covers
	 * loading, failure and an empty URI, and RGB_565 halves the memory per pixel compared with
	 * ARGB_8888.
	 */
	public HospitalAdapter(Context context, List<Hospital> list) {
		this.list = list;
		this.context = context;
		// 初始化图片加载属性
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.icon_empty)// 设置图片加载或解码过程中发生错误显示的图片
		.showImageForEmptyUri(R.drawable.icon_empty)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(10))//是否设置为圆角，弧度为多少  
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片解码类型
		.build();// 构建完成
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
		if (convertView == null) {
			// 转换来的布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hospital, null);
			vh = new ViewHolder();
			vh.iv= (ImageView) convertView.findViewById(R.id.iv_hospital);
			vh.tv_hospital_name = (TextView) convertView.findViewById(R.id.tv_hospital_name);
			vh.tv_hospital_level = (TextView) convertView.findViewById(R.id.tv_hospital_level);
			vh.tv_hospital_type = (TextView) convertView.findViewById(R.id.tv_hospital_type);
			// 缓存布局
			convertView.setTag(vh);
			
		} else {
			// 1.取出ViewHolder
			vh = (ViewHolder) convertView.getTag();
			// Blanking the recycled row first clears the previous hospital's image and text before
			// the new values are set and the loader shows its stub.
			vh.resetViewHolder();
			
		}
		// 取出数据源
		Hospital h = list.get(position);
		String name = h.getHospitalName();
		String level = h.getHospitalLevel();
		String type = h.getHospitalType();
		String path = h.getHospitalImagepath();
		// 设置数据
		vh.tv_hospital_name.setText(name);
		vh.tv_hospital_level.setText(level);
		vh.tv_hospital_type.setText(type);
		// A null or empty path makes the loader show icon_empty, as set in the options.
		ImageLoader.getInstance().displayImage(path, vh.iv, options);
		return convertView;
	}
	
class ViewHolder {
		ImageView iv;
		TextView tv_hospital_name;
		TextView tv_hospital_level;
		TextView tv_hospital_type;
		/**
		 * Called only for recycled rows, whose four views were looked up when the row was first
		 * inflated.
		 */
		public void resetViewHolder() {
			iv.setImageDrawable(null);
			tv_hospital_name.setText(null);
			tv_hospital_level.setText(null);
			tv_hospital_type.setText(null);
		}
	}
	
}
