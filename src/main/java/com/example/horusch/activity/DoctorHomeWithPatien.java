/*
 * Sets up the patient list: it builds the backing list and adapter, fills the list through
 * testData, then attaches the adapter to a list that only allows pulling up from its end. The
 * pull-up labels are set on the list's loading layout, and its refresh listener does nothing.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.adapter.DoctorHomeWithPatienAdapter;
import com.example.horusch.bean.PatienInforBean;
import com.example.horusch.utils.ActionBarUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Doctor home screen with a list of patients. The list is filled with sample rows in testData.
 */
@EActivity
public class DoctorHomeWithPatien extends Activity {

	private DoctorHomeWithPatienAdapter dhwpAdapter; // 自定义的Listview适配器
	private PullToRefreshListView ptrLv;// 上拉加载更多的ListView
	private List<PatienInforBean> listPatien;// Listview填充内容
	/**
	 * AndroidAnnotations binds these in the generated subclass once the content view is set, so
	 * they are null before setContentView.
	 */
	@ViewById(R.id.btn_day_ago) Button btnOldDay;
	@ViewById(R.id.btn_day_today) Button btnToday;
	@ViewById(R.id.btn_day_after) Button btnAfterDay;
	@ViewById(R.id.tv_detail_name)  TextView tvDoctorName;
	@ViewById(R.id.tv_detail_office) TextView tvDepartment;
	@ViewById(R.id.tv_detail_title) TextView tvJobTitle;
	@ViewById(R.id.tv_detail_hospital) TextView tvHospital;
	@ViewById(R.id.tv_detail_point) TextView tvPoint;
	@ViewById(R.id.tv_detail_count) TextView tvAssessNum;
	@ViewById(R.id.tv_detail_good) TextView tvGoodAssess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_home_with_patien);
		ActionBarUtil ab = new ActionBarUtil(this);
		ab.setActionBar(getActionBar(), "医生");
		/**
		 * 初始化listview适配器
		 */
		listPatien = new ArrayList<PatienInforBean>();
		ptrLv = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		// The adapter shares listPatien, so testData can fill the list before the adapter is
		// attached.
		dhwpAdapter = new DoctorHomeWithPatienAdapter(this, listPatien);
		
		
		// 测试listview的数据
		testData();
		
		// PULL_FROM_END allows only the pull-up gesture at the bottom, matching the labels set
		// below.
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrLv.setAdapter(dhwpAdapter);
		ptrLv.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		ptrLv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		ptrLv.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}
	
	// 测试listview数据来源
		private void testData() {
			// Adds 50 identical sample rows, each with the same name, phone and score text.
			for(int i = 0; i < 50; i++) {
				PatienInforBean pib = new PatienInforBean();
				pib.setPatienName("张三");
				pib.setPatienPhone("12345678901");
				pib.setPatienAssess("4.5分");
				listPatien.add(pib);
			}
			// testData runs before the adapter is attached in onCreate, so the list shows all 50
			// rows as soon as the adapter is set.
			dhwpAdapter.notifyDataSetChanged();
		}
}
