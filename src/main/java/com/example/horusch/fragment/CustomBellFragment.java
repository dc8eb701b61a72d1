/*
 * Reuses the bell list from SystemBellFragment but fills it from audio files in a folder, and uses
 * a layout with an empty-state view. loadBells is replaced, and picked notifies the host through
 * CustomBellFragmentListener, which the hosting activity must implement.
 */
package com.example.horusch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.horusch.R;
import com.example.horusch.utils.FileUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 自定义铃声页：列出 FileUtil.PATH_ROOT/record 下的音频文件（设置里"清除"会清空这个文件夹）。
 * 选中的铃声路径为 "path&<文件>"。
 */
public class CustomBellFragment extends SystemBellFragment {

	/** 由 BellActivity 实现，选中铃声时通知它 */
	public interface CustomBellFragmentListener {
		void getAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_custom_bell, container, false);
		ListView lv_bell = (ListView) view.findViewById(R.id.lv_custom_bell);
		// 没有铃声时显示提示
		lv_bell.setEmptyView(view.findViewById(R.id.ll_custom_bell));
		showBells(lv_bell);
		return view;
	}

	@Override
	void loadBells() {
		File[] files = new File(FileUtil.PATH_ROOT + "/record").listFiles();
		if (files != null) {
			// Files are sorted by path, and since all share one folder the list comes out
			// alphabetical by file name.
			Arrays.sort(files);
			for (File f : files) {
				// Only regular files with one of these extensions are listed, in any letter case.
				if (f.isFile() && f.getName().matches("(?i).+\\.(amr|mp3|wav|aac|m4a|ogg|3gp|mid)")) {
					names.add(f.getName());
					paths.add("path&" + f.getAbsolutePath());
				}
			}
		}
	}

	@Override
	void picked() {
		((CustomBellFragmentListener) getActivity()).getAction();
	}
}
