/*
 * Renders EstimateMessage reviews as a score with the 分 suffix, a time, a reviewer name, the main
 * text, an optional second text block and an avatar that fades in. No holder is kept, so every
 * getView call looks up all seven child views again on a new or recycled item_famous_listview row.
 * The optional block's visibility is set in both branches on every bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.bean.EstimateMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ListViewForFamousAdapter  extends BaseAdapter {
	// 常用属性
	List<EstimateMessage> list;// 评价信息列表数据
	Context context;
	DisplayImageOptions options;// 图片加载属性配置
	
	/**
	 * user_head stands in for the avatar while loading, on failure and when there is no URL.
	 * FadeInBitmapDisplayer(500) fades the loaded image in over 500 ms.
	 */
	public ListViewForFamousAdapter(Context context, List<EstimateMessage> list) {
		this.list = list;
		this.context = context;
		// 初始化数据加载属性
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_head)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.user_head)// 设置图片加载或解码过程中发生错误显示的图片
		.showImageForEmptyUri(R.drawable.user_head)// 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.displayer(new FadeInBitmapDisplayer(500))//渐显 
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

		// Only the inflate is skipped for a recycled row; the lookups below still run for every
		// row.
		if (convertView == null) {
			// 转换来的布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_famous_listview, null);
		}
		LinearLayout ll_detail_pjnr2 = (LinearLayout) convertView.findViewById(R.id.ll_detail_pjnr2);
		ImageView ivHead = (ImageView)convertView.findViewById(R.id.iv_doc_userhead);//用户头像
		//设置用户名 评分， 评价时间， 评价内容
		TextView tv_point = (TextView) convertView.findViewById(R.id.tv_detail_point);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_detail_time);
		TextView tv_pjnr = (TextView) convertView.findViewById(R.id.tv_detail_pjnr);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_detail_name);
		TextView tv_pjnr2 = (TextView) convertView.findViewById(R.id.tv_detail_pjnr2);
		// 取出数据源
		EstimateMessage msg = list.get(position);
		// The score is joined to the suffix as a string, so a point of 4 shows as "4分".
		tv_point.setText(msg.getPoint()+"分");
		tv_time.setText(msg.getEstimateTime());
		tv_pjnr.setText(msg.getPjnr());
		tv_name.setText(msg.getUserName());
		// TextUtils.isEmpty treats null and "" alike, so both hide the block. Setting VISIBLE in
		// the else branch matters because a recycled row may have been hidden for an earlier
		// review.
		if (TextUtils.isEmpty(msg.getPjnr2())) {
			ll_detail_pjnr2.setVisibility(View.GONE);
		}else {
			ll_detail_pjnr2.setVisibility(View.VISIBLE);
			tv_pjnr2.setText(msg.getPjnr2());
		}
		// The avatar request is tied to ivHead, so reusing this row for another review replaces
		// the pending load.
		ImageLoader.getInstance().displayImage(msg.getImgUrl(), ivHead, options);
	return convertView;
}
}
