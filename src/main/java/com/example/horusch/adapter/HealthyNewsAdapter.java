/*
 * Lists HealthyNews items as a title, a content line and a rounded thumbnail loaded by Universal
 * Image Loader. The constructor builds one DisplayImageOptions object that every row shares. It
 * shows icon_empty while loading, on failure and for an empty URI, and it caches in memory and on
 * disk. getView inflates a row or reuses one through a tag-stored ViewHolder, sets both texts and
 * passes the URL and ImageView to the ImageLoader singleton.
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
import com.example.horusch.bean.HealthyNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HealthyNewsAdapter extends BaseAdapter {
	// 常用属性
	List<HealthyNews> list;// 装所有健康资讯数据
	Context context;

	
	DisplayImageOptions options;// 图片加载属性配置
	/**
	 * The options are built once here rather than per row. RoundedBitmapDisplayer(5) rounds the
	 * corners with a radius of 5, and RGB_565 decodes at 2 bytes per pixel instead of 4.
	 */
	public HealthyNewsAdapter(Context context, List<HealthyNews> list) {
		this.list = list;
		this.context = context;
		// 初始化图片加载属性
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_empty)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.icon_empty)// 设置图片加载或解码过程中发生错误显示的图片
		.showImageForEmptyUri(R.drawable.icon_empty)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(5))//是否设置为圆角，弧度为多少  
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
		// 取出数据源
		HealthyNews h = list.get(position);
		// The item's fields are read before the row view is prepared, because none of them depend
		// on the view.
		String title = h.getTitle();
		String content = h.getContent();
		String imgUrl = h.getImgUrl();
		// 给View对象设置布局
		ViewHolder vh;
		if (convertView == null) {
			// 转换来的布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_healthy_news, null);
			vh = new ViewHolder();
			vh.iv= (ImageView) convertView.findViewById(R.id.iv_healthynews);
			vh.tv_healthynews_title = (TextView) convertView.findViewById(R.id.tv_healthynews_title);
			vh.tv_healthynews_content = (TextView) convertView.findViewById(R.id.tv_healthynews_content);
			// 缓存布局
			convertView.setTag(vh);

		} else {
			// 1.取出ViewHolder
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_healthynews_title.setText(title);
		vh.tv_healthynews_content.setText(content);
		// The load is tied to this ImageView, so when the view is recycled for another row, the
		// newer request takes its place. ImageLoader.getInstance() must have been initialised with
		// a configuration before this call.
		ImageLoader.getInstance().displayImage(imgUrl, vh.iv, options);
		return convertView;
	}
	
class ViewHolder {
		ImageView iv;
		TextView tv_healthynews_title;
		TextView tv_healthynews_content;
		/**
		 * Blanks the image and both texts of the row held by this holder.
		 */
		public void resetViewHolder() {
			iv.setImageDrawable(null);
			tv_healthynews_title.setText(null);
			tv_healthynews_content.setText(null);
		}
	}
	
}
