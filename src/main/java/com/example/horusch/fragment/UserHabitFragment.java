/*
 * Shows six yes/no lifestyle answers, fills them from a HealthyRecord passed in the fragment
 * arguments, and keeps a running health score that drives a progress bar, a score label and a
 * rating text. onCreateView reads the record and adds points for each favourable answer. Tapping
 * an answer opens a 是/否 list through show, whose handler adjusts the shared score field before
 * overwriting the answer text. showScordLevel maps the score to a band, and getUserInfo hands the
 * current answers and score back through OnUserInfo, so it needs the views that onCreateView
 * binds.
 */
package com.example.horusch.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.horusch.OnUserInfo;
import com.example.horusch.R;
import com.example.horusch.bean.HealthyRecord;

public class UserHabitFragment extends Fragment implements View.OnClickListener {
		
		TextView tv_smoke;//吸烟
		TextView tv_drink;//饮酒
		TextView tv_diet;//饮食
		TextView tv_sleep;//睡眠
		TextView tv_cacation;
		TextView tv_medicine;//吃药
		AlertDialog.Builder mBuilder;
		/**
		 * Running total, starting at 0; favourable answers are worth 20, 10, 15, 20, 15 and 20
		 * points in field order, 100 in all.
		 */
		private int scord;
		private TextView tvScord;
		private TextView tvScordLevel;
		private TextView tvHealthDetail;
		private ProgressBar pbHealth;
		View view;
		private OnUserInfo onUserInfo;
		
		/**
		 * Each flag is set when the favourable answer is picked in the dialog for that habit, and
		 * lets a later unfavourable pick subtract the points; none of the six is ever set back to
		 * false.
		 */
		private boolean smokeScored = false;
		private boolean drinkScored = false;
		private boolean dietScored = false;
		private boolean sleepScored = false;
		private boolean cacationScored = false;
		private boolean medicineScored = false;
		
		//选项列表
		String[] items={"是","否"};
		
		
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// One builder serves the whole fragment; each show call replaces its items and
			// listener and then creates a new dialog from it.
			mBuilder = new AlertDialog.Builder(getActivity());
			
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			view = inflater.inflate(R.layout.layout_user_habit, null);
			tv_smoke = (TextView) view.findViewById(R.id.tv_smoke);
			tv_drink = (TextView) view.findViewById(R.id.tv_drink);
			tv_diet = (TextView) view.findViewById(R.id.tv_diet);
			tv_sleep = (TextView) view.findViewById(R.id.tv_sleep);
			tv_cacation = (TextView) view.findViewById(R.id.tv_cacation);
			tv_medicine = (TextView) view.findViewById(R.id.tv_medicine);
			tvScord = (TextView) view.findViewById(R.id.tv_scord);
			tvScordLevel = (TextView) view.findViewById(R.id.tv_scord_level);
			tvHealthDetail = (TextView) view.findViewById(R.id.tv_health_deatil);
			pbHealth = (ProgressBar) view.findViewById(R.id.pb_health);
			
			tv_smoke.setOnClickListener(this);
			tv_drink.setOnClickListener(this);
			tv_diet.setOnClickListener(this);
			tv_sleep.setOnClickListener(this);
			tv_cacation.setOnClickListener(this);
			tv_medicine.setOnClickListener(this);
			// The record is read from the arguments under the key healthyRecord; when it is null
			// the labels keep their layout text and no score or level is shown.
			HealthyRecord hr = (HealthyRecord) getArguments().get("healthyRecord");
			if(hr != null){
				// A field holding the string "null" counts as unanswered: its label keeps the
				// layout text and earns nothing. Smoking, drinking and medicine score on 否, the
				// other three on 是.
				if(!"null".equals(hr.getUserSmoking())){
					tv_smoke.setText(hr.getUserSmoking());
					if(("否").equals(hr.getUserSmoking())){
						scord += 20;
					}
				}
				if(!"null".equals(hr.getUserDrinking())){
					tv_drink.setText(hr.getUserDrinking());
					if(("否").equals(hr.getUserDrinking())){
						scord += 10;
					}
				}
				if(!"null".equals(hr.getUserEating())){
					tv_diet.setText(hr.getUserEating());
					if(("是").equals(hr.getUserEating())){
						scord += 15;
					}
				}
				if(!"null".equals(hr.getUserSleeping())){
					tv_sleep.setText(hr.getUserSleeping());
					if(("是").equals(hr.getUserSleeping())){
						scord += 20;
					}
				}
				if(!"null".equals(hr.getUserCacation())){
					tv_cacation.setText(hr.getUserCacation());
					if(("是").equals(hr.getUserCacation())){
						scord += 15;
					}
				}
				
				if(!"null".equals(hr.getUserTakeMedicine())){
					tv_medicine.setText(hr.getUserTakeMedicine());
					// 与选择时一致：不吃药得分
					if(("否").equals(hr.getUserTakeMedicine())){
						scord += 20;
					}
				}
				// For example, smoking 否, drinking 是, diet 是, sleep 否, tv_cacation 是 and medicine
				// 否 give 20+15+15+20 = 70, which showScordLevel places in the 50-80 band.
				pbHealth.setProgress(scord);//打分
				tvScord.setText(scord + "分");
				showScordLevel(scord);
			}
			
			
			return view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_smoke:
				show(tv_smoke);
				break;
			case R.id.tv_drink:
				show(tv_drink);
				break;
			case R.id.tv_diet:
				show(tv_diet);
				break;
			case R.id.tv_sleep:
				show(tv_sleep);
				break;
			case R.id.tv_cacation:
				show(tv_cacation);
				break;
			case R.id.tv_medicine:
				show(tv_medicine);
				break;

			default:
				break;
			}
		}
		
		/**
		 * The record is built from the label texts, so the views must already exist; the first
		 * three constructor arguments are null and the score is passed as its decimal string.
		 */
		public void getUserInfo(OnUserInfo onUserInfo){
			this.onUserInfo = onUserInfo;
			onUserInfo.getInfo(new HealthyRecord(null, null, null, tv_smoke.getText().toString(),tv_drink.getText().toString(),
					tv_diet.getText().toString(), tv_sleep.getText().toString(), tv_cacation.getText().toString(), tv_medicine.getText().toString(), String.valueOf(scord)));
		}
		
		private void show(final TextView tv){
			// 弹出“是/否”选项列表，选中后更新分数
			mBuilder.setItems(items,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tapped habit is found by comparing references against the six
							// fields, and every branch compares items[which] with the label's old
							// text.
							if(tv == tv_smoke){
								// Picking the answer already shown changes nothing. For smoking, 是
								// removes 20 points only when they were earned (flag set or old
								// text 否), clamping at 0 instead of going negative, while 否 adds
								// 20.
								if(!items[which].equals(tv_smoke.getText())){
									if(("是").equals(items[which])){
										if(smokeScored ||("否").equals(tv_smoke.getText())){
											if(scord >= 20){
												scord -= 20;
											}else{
												scord = 0;
											}
										}
									}else if(("否").equals(items[which])){
										scord +=20;
										smokeScored = true;
									}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}else if(tv == tv_drink){
								if(!items[which].equals(tv_drink.getText())){
									if(("是").equals(items[which])){
										if(drinkScored ||("否").equals(tv_drink.getText())){
											if(scord >= 10){
												scord -= 10;
											}else{
												scord = 0;
											}
										}
									}else if(("否").equals(items[which])){
										scord +=10;
										drinkScored = true;
										}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}else if(tv == tv_diet){
								if(!items[which].equals(tv_diet.getText())){
									if(("是").equals(items[which])){
										scord += 15;
										dietScored = true;
									}else if(("否").equals(items[which]) &&
											(dietScored ||("是").equals(tv_diet.getText()))){
										if(scord >= 15){
											scord -= 15;
										}else{
											scord = 0;
										}
									}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}else if(tv == tv_sleep){
								if(!items[which].equals(tv_sleep.getText())){
									if(("是").equals(items[which])){
										scord +=20;
										sleepScored = true;
									}else if(("否").equals(items[which]) &&
											(sleepScored ||("是").equals(tv_sleep.getText()))){
										if(scord >= 20){
											scord -= 20;
										}else{
											scord = 0;
										}
									}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}else if(tv == tv_cacation){
								if(!items[which].equals(tv_cacation.getText())){
									if(("是").equals(items[which])){
										scord += 15;
										cacationScored = true;
									}else if(("否").equals(items[which]) &&
											(cacationScored ||("是").equals(tv_cacation.getText()))){
										if(scord >= 15){
											scord -= 15;
										}else{
											scord = 0;
										}
									}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}else if(tv == tv_medicine){
								if(!items[which].equals(tv_medicine.getText())){
									if(("是").equals(items[which])){
										if(medicineScored ||("否").equals(tv_medicine.getText())){
											if(scord >= 20){
												scord -= 20;
											}else{
												scord = 0;
											}
										}
									}else if(("否").equals(items[which])){
										scord +=20;
										medicineScored = true;
									}
								}
								pbHealth.setProgress(scord);//打分
								tvScord.setText(scord + "分");
							}
							// Written after scoring so the comparisons above still see the
							// previous answer; the level text is then refreshed from the new
							// total.
							tv.setText(items[which]);
							
							showScordLevel(scord);//分数和文字说明
						}
					});
			mBuilder.create().show();
			
		}
		
		
		/**
		 * Bands are inclusive at the top: 0 to 50 gives 差, 51 to 80 gives 良, 81 to 100 gives 优,
		 * and a score outside 0 to 100 leaves both texts unchanged.
		 */
		private void showScordLevel(int scord){
			if(scord >= 0 && scord <= 50){
				tvScordLevel.setText("0-50分 ：健康等级--差。");
				tvHealthDetail.setText("用心打理身体，积极关注身体状态变化，建议定咨询医师，注意饮食和适当休息，保持积极心态。");
			}else if(scord > 50 && scord <= 80){
				tvScordLevel.setText("50-80分 ： 健康等级--良");
				tvHealthDetail.setText("在某些方面存在较大欠缺，建议加强身体管理，保持一些良好的生活习惯，适量运动，保持良好心态。");
			}else if(scord > 80 && scord <= 100){
				tvScordLevel.setText("80-100分 ： 健康等级--优");
				tvHealthDetail.setText("建议保持当前生活状态，平衡饮食，实时关注和测评自己的身体健康状态。");
			}
		}
	}
