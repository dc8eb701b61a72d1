/*
 * Lets the user edit a nickname and return it to the activity that started this one. onCreate
 * loads the layout and, on API 11 and later, replaces the action bar with a custom view whose save
 * label repeats the logic of saveName. It then prefills the EditText from the userNickName extra
 * with the cursor at the end. Saving an empty field only shows a toast. A non-empty one is
 * returned as extra userNickName with result code 369, and the activity finishes.
 */
package com.example.horusch.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class UserNickNameActivity extends Activity {
	/**
	 * Set in onCreate after the listener is attached; it is read only when save is clicked, so it
	 * is assigned by then.
	 */
	EditText et_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads a different layout resource from the name screen, but the EditText is still looked
		// up as R.id.et_name.
		setContentView(R.layout.activity_user_name01);
		ActionBarUtil abUtil = new ActionBarUtil(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar ab = getActionBar();
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(R.layout.actionbar_my_order);
			View v = ab.getCustomView();
			TextView tv_name = (TextView) v.findViewById(R.id.tv_actionbar_name);
			tv_name.setText("昵称");
			ImageView view = (ImageView) v
					.findViewById(R.id.iv_back);
			final TextView tv_add = (TextView) v
					.findViewById(R.id.tv_actionbar_add);
			tv_add.setText("保存");
			tv_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					String name = et_name.getText().toString();
					if (name.isEmpty()) {
						Toast.makeText(UserNickNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
					}else {
						Intent data = new Intent();
						data.putExtra("userNickName", name);
						setResult(369, data);
						finish();
					}
				}
			});
			
		}
		et_name = (EditText) findViewById(R.id.et_name);
		String nickname = getIntent().getStringExtra("userNickName");
		
		if (!nickname.isEmpty()) {
			et_name.setText(nickname);
			// Moving the selection to the text length puts the cursor after the loaded nickname,
			// so typing appends to it.
			et_name.setSelection(nickname.length());
		}
	}
	
	/**
	 * Matches the public void (View) form used for layout onClick handlers; it returns the same
	 * extra key and result code as the action-bar save label.
	 */
	public void saveName(View v){
		String name = et_name.getText().toString();
		if (name.isEmpty()) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		}else {
			Intent data = new Intent();
			data.putExtra("userNickName", name);
			setResult(369, data);
			finish();
		}
	}

}
