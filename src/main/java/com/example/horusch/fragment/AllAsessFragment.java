/*
 * Lists one doctor's evaluations, fetched off the main thread and shown through an adapter bound
 * to a shared list. getData asks the server for evaluations of the type from getType. When a phone
 * number is saved, it also looks up the logged-in user's own evaluation id. The handler then
 * refills the list on the main thread. Tapping the row with that id opens a popup that leads to
 * the evaluation screen. Subclasses override only getLayoutId and getType.
 */
package com.example.horusch.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.horusch.R;
import com.example.horusch.activity.DoctorEstimateDetailActivity_;
import com.example.horusch.adapter.ListViewForFamousAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.bean.EstimateMessage;
import com.example.horusch.customview.EstimateChangePopup;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评价页：从服务器取"doctorId"这位医生的评价。好评页、差评页继承它，只换布局和评价类型。
 */
public class AllAsessFragment extends Fragment {

	ListView lv;
	List<EstimateMessage> list;
	ListViewForFamousAdapter mAdapter;
	Context context;
	String doctorId;
	// 登录用户对这位医生的评价id，点到这一条时可以更改或追加
	String myPjid;

	/** 页面布局 */
	protected int getLayoutId() {
		return R.layout.frament_all_asess;
	}

	/** 评价类型：0全部，1好评，2差评 */
	protected String getType() {
		return "0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		lv = (ListView) view.findViewById(R.id.id_listview);
		context = getActivity().getApplicationContext();
		// The "doctorId" argument is required; it feeds the list query, the own-evaluation lookup
		// and the evaluation screen.
		doctorId = getArguments().getString("doctorId");
		list = new ArrayList<EstimateMessage>();
		// The adapter holds this same list object, so the handler changes it in place rather than
		// replacing the reference.
		mAdapter = new ListViewForFamousAdapter(getActivity(), list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EstimateMessage em = list.get(position);
				if (myPjid != null && myPjid.equals(em.getPjId())) {
					showChange();
				}
			}
		});
		getData();
		return view;
	}

	private void getData() {
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				List<EstimateMessage> ems = util.getEstimateMessage(doctorId,
						getType(), HttpUtil.getCurrentTime());
				// 已登录时再取自己的评价
				String tel = (String) SharedPreferencesUtil.getParam(context,
						"userTel", "");
				// The own-evaluation lookup runs only if the list fetch returned something and a
				// phone number is saved; otherwise myPjid keeps its earlier value.
				if (ems != null && !TextUtils.isEmpty(tel)) {
					Doctor mine = util.doctorDetail(
							"http://data.clinic.example/index.php/Index/score/cid/"
									+ doctorId + "/mobile/" + tel, doctorId,
							HttpUtil.getCurrentTime(), tel);
					if (mine != null) {
						myPjid = mine.getPjid1();
					}
				}
				Message msg = new Message();
				msg.obj = ems;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result leaves the rows already shown untouched.
			if (msg.obj != null) {
				list.clear();
				list.addAll((List<EstimateMessage>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 自己的评价：弹出更改/追加，和"我的评价"一样带bt_value 3（更改）或2（追加）打开评价页
	 */
	private void showChange() {
		final EstimateChangePopup popup = new EstimateChangePopup(getActivity());
		popup.setOnClickFlagDialogListener(new EstimateChangePopup.OnClickFlagDialogListener() {

			@Override
			public void getFlag(int flag) {
				popup.dimiss();
				Intent intent = new Intent(getActivity(),
						DoctorEstimateDetailActivity_.class);
				Bundle bundle = new Bundle();
				// Popup flag 1 maps to bt_value 3, and any other flag maps to 2.
				bundle.putInt("bt_value", flag == 1 ? 3 : 2);
				bundle.putString("docUri",
						"http://data.example/index.php/Index/Doctor_score/cid/" + doctorId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		popup.showView(lv);
	}
}
