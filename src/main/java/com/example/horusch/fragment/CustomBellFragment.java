package com.example.horusch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.horusch.R;
import com.example.horusch.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义铃声页：列出 FileUtil.PATH_ROOT/record 下的音频文件（设置里"清除"会清空这个文件夹）。
 * 选中的铃声路径为 "path&<文件>"。
 */
public class CustomBellFragment extends Fragment {

	/** 由 BellActivity 实现，选中铃声时通知它 */
	public interface CustomBellFragmentListener {
		void getAction();
	}

	ListView lv_bell;
	ArrayAdapter<String> adapter;
	List<String> names = new ArrayList<String>();
	List<String> paths = new ArrayList<String>();
	/** 选中的行，-1 为未选 */
	int selected = -1;
	String bellName, bellPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_custom_bell, container, false);
		lv_bell = (ListView) view.findViewById(R.id.lv_custom_bell);
		// 没有铃声时显示提示
		lv_bell.setEmptyView(view.findViewById(R.id.ll_custom_bell));
		names.clear();
		paths.clear();
		File[] files = new File(FileUtil.PATH_ROOT + "/record").listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().matches("(?i).+\\.(amr|mp3|wav|aac|m4a|ogg|3gp|mid)")) {
					names.add(f.getName());
					paths.add("path&" + f.getAbsolutePath());
				}
			}
		}
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_bell, R.id.tv_bell_item, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((CheckBox) v.findViewById(R.id.cb_bell)).setChecked(position == selected);
				return v;
			}
		};
		lv_bell.setAdapter(adapter);
		lv_bell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selected = position;
				bellName = names.get(position);
				bellPath = paths.get(position);
				adapter.notifyDataSetChanged();
				((CustomBellFragmentListener) getActivity()).getAction();
			}
		});
		return view;
	}

	public String getBellName() {
		return bellName;
	}

	public String getBellPath() {
		return bellPath;
	}
}
