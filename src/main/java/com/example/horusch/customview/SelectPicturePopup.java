/*
 * Shows a full-screen popup, anchored to the bottom, with camera, album and cancel buttons. The
 * caller registers a listener and then calls showView with any view of the hosting window. A
 * camera tap reports flag 1 and an album tap reports flag 2; both leave the popup open, so the
 * listener is expected to call dismiss. Cancel, or a touch on the content outside the buttons,
 * closes the popup without a callback.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.horusch.R;

/**
 * 底部选择图片弹出框：拍照(1)、从相册选择(2)、取消
 */
public class SelectPicturePopup implements View.OnClickListener {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private OnClickFlagDialogListener onClickFlagDialogListener;

	public SelectPicturePopup(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// Filling the parent both ways makes the content view cover the screen, so its touch
		// listener catches taps anywhere outside the buttons.
		mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimPopup);
		mPopupWindow.setContentView(initViews());
		// 点击按钮以外的区域关闭
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mPopupWindow.setFocusable(false);
				mPopupWindow.dismiss();
				return true;
			}
		});
	}

	private View initViews() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.select_picture_popup, null);
		view.findViewById(R.id.camera_btn).setOnClickListener(this);
		view.findViewById(R.id.picture_btn).setOnClickListener(this);
		view.findViewById(R.id.cancle_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_btn:// 拍照
			// The listener is called without a null check, so it has to be registered before the
			// popup is shown; 1 and 2 are the only flags sent.
			onClickFlagDialogListener.getFlag(1);
			break;
		case R.id.picture_btn:// 相册
			onClickFlagDialogListener.getFlag(2);
			break;
		case R.id.cancle_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnClickFlagDialogListener {
		public void getFlag(int flag);
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener onClickFlagDialogListener) {
		this.onClickFlagDialogListener = onClickFlagDialogListener;
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	public void showView(View rootView) {
		// BOTTOM gravity with zero offsets pins the popup to the bottom of rootView's window.
		mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
}
