/*
 * Binds a list of Doctor records to rows of an Android list view, one row per entry in position
 * order. Each row shows the doctor's name with the first score and time. Whether a second score is
 * present decides which parts of the row and which buttons are shown. Each button starts another
 * screen, passing extras built from that row's doctor id.
 */
package com.example.horusch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.activity.DoctorEstimateDetailActivity_;
import com.example.horusch.activity.DoctorFamousActivity_;
import com.example.horusch.bean.Doctor;

import java.util.List;

public class UserEstimateAdapter extends BaseAdapter {
	private Context context;
	private List<Doctor> list;
	public UserEstimateAdapter(Context context,List<Doctor> list){
		this.context=context;
		this.list=list;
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
		// The row position doubles as the id, so ids shift whenever entries are inserted into or
		// removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// A new row is inflated only when there is no recycled view. A recycled row keeps the
			// visibility and listeners left by its earlier doctor, so every view toggled below
			// must be set again in each branch.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_user_estimate, null);
		}
		TextView tv_name=(TextView)convertView.findViewById(R.id.tv_doc_name);
		TextView tv_point=(TextView)convertView.findViewById(R.id.tv_point);
		TextView tv_point2=(TextView)convertView.findViewById(R.id.tv_point2);
		TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
		TextView tv_time2=(TextView)convertView.findViewById(R.id.tv_time2);
		RelativeLayout rl_estimate_2=(RelativeLayout)convertView.findViewById(R.id.rl_estimate_2);
		RelativeLayout rl_estimate_time2=(RelativeLayout)convertView.findViewById(R.id.rl_estimate_time2);
		Button bt_estimate_1=(Button)convertView.findViewById(R.id.bt_estimate_1);
		Button bt_estimate_2=(Button)convertView.findViewById(R.id.bt_estimate_2);
		Button btnView = (Button) convertView.findViewById(R.id.btn_view);//查看
		//接收数据
		final Doctor doc=list.get(position);
		final String name=doc.getDocName();
		final String time=doc.getTime1();
		final String time2=doc.getTime2();
		final String point1=doc.getPoint1();
		String point2=doc.getPoint2();
		final String docId=doc.getDocId();
		final String commentEnd=doc.getCommentEnd();
		//设置数据
		tv_name.setText(name);
		tv_point.setText(point1);
		tv_time.setText(time);
		// The doctor id is appended as text, so a null id becomes the text "null" in the address.
		final String docUri="http://data.example/index.php/Index/Doctor_score/cid/"+docId;
		
		//布局的显示与隐藏
		if(TextUtils.isEmpty(point2)){
			rl_estimate_2.setVisibility(View.GONE);
			rl_estimate_time2.setVisibility(View.GONE);
			bt_estimate_1.setText("修改初评");
			bt_estimate_1.setVisibility(View.VISIBLE);
			bt_estimate_2.setText("追加评价");
			bt_estimate_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,DoctorEstimateDetailActivity_.class);
					Bundle bundle=new Bundle();
					// This button is labelled 修改初评 and sends code 3. The 修改追评 button in the other
					// branch sends the same code, while 追加评价 sends 2.
					bundle.putInt("bt_value", 3);
					bundle.putString("docUri", docUri);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			// equals is called on commentEnd itself, so commentEnd must not be null for rows
			// without a second score. The value "1" swaps the edit button for the view button.
			if (commentEnd.equals("1")) {//代表已评完
				bt_estimate_1.setVisibility(View.GONE);
				btnView.setVisibility(View.VISIBLE);
			}else {
				bt_estimate_1.setVisibility(View.VISIBLE);
				btnView.setVisibility(View.GONE);
			}
			//追加评价的点击监听
			bt_estimate_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, DoctorEstimateDetailActivity_.class);
					Bundle bundle=new Bundle();
					bundle.putInt("bt_value", 2);
					bundle.putString("docUri", docUri);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			//查看的点击监听
			btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentF = new Intent(context, DoctorFamousActivity_.class);
					intentF.putExtra("docUri", "sarfasf");
					intentF.putExtra("docLink", "adsad");
					// The view screen gets the doctor id and the first score. The address built
					// above is not passed here.
					intentF.putExtra("docId", docId);
					intentF.putExtra("docPoint", point1);
					context.startActivity(intentF);
				}
			});
		}else{
			// A second score exists, so its score and time rows are shown and filled in.
			rl_estimate_2.setVisibility(View.VISIBLE);
			rl_estimate_time2.setVisibility(View.VISIBLE);
			//更新数据
			tv_point2.setText(point2);
			tv_time2.setText(time2);
			
			bt_estimate_2.setText("修改追评");
			// Both first-review buttons are hidden, leaving only the button that edits the
			// follow-up review.
			bt_estimate_1.setVisibility(View.GONE);
			btnView.setVisibility(View.GONE);
			bt_estimate_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,DoctorEstimateDetailActivity_.class);
					Bundle bundle=new Bundle();
					bundle.putInt("bt_value", 3);
					bundle.putString("docUri", docUri);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
		}
		// Returns whichever view was filled in, whether recycled or newly inflated.
		return convertView;
	}

}
