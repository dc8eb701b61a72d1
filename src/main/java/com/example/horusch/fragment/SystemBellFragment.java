/*
 * Shows selectable bells and keeps the chosen name and path for the host to read. showBells clears
 * the two parallel lists, calls loadBells to fill them (subclasses replace it), and binds an
 * adapter whose check box marks the selected row. A tap records the row, redraws the list and
 * calls picked, which tells the host activity through SystemBellFragmentListener, so the host must
 * implement it.
 */
package com.example.horusch.fragment;

import android.database.Cursor;
import android.media.RingtoneManager;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 系统铃声页：第一行是默认铃声，其后是设备的铃声。点一行即选中（打勾），
 * BellActivity 返回时读 getBellName/getBellPath，路径为 "默认铃声" 或 "uri&<uri>"。
 */
public class SystemBellFragment extends Fragment {

	/** 由 BellActivity 实现，选中铃声时通知它 */
	public interface SystemBellFragmentListener {
		void getAction();
	}

	ArrayAdapter<String> adapter;
	List<String> names = new ArrayList<String>();
	List<String> paths = new ArrayList<String>();
	/** 选中的行，-1 为未选 */
	int selected = -1;
	/**
	 * Both stay null until a row is tapped.
	 */
	String bellName, bellPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_system_bell, container, false);
		showBells((ListView) view.findViewById(R.id.lv_system_bell));
		return view;
	}

	/** 列出铃声：默认铃声和设备的铃声 */
	void loadBells() {
		names.add("默认铃声");
		paths.add("默认铃声");
		RingtoneManager rm = new RingtoneManager(getActivity());
		rm.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor c = rm.getCursor();
		while (c.moveToNext()) {
			// names and paths stay index-aligned: the default entry sits at 0, and each cursor row
			// adds one entry to each list.
			names.add(c.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			paths.add("uri&" + rm.getRingtoneUri(c.getPosition()));
		}
	}

	void showBells(ListView lv_bell) {
		// Clearing first keeps a recreated view from listing each bell twice.
		names.clear();
		paths.clear();
		loadBells();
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
				picked();
			}
		});
	}

	void picked() {
		((SystemBellFragmentListener) getActivity()).getAction();
	}

	public String getBellName() {
		return bellName;
	}

	public String getBellPath() {
		return bellPath;
	}
}
