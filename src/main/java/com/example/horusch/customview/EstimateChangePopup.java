/*
 * Shows a full-screen popup anchored to the bottom of the screen with three buttons, and reports
 * two of them to a registered listener as integer flags. The constructor builds the window and
 * inflates its layout once, and showView displays it. The third button dismisses the popup
 * directly. Any touch that reaches the content view's own touch listener also closes the window.
 */
package com.example.horusch.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.horusch.R;

public class EstimateChangePopup implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private Button m_change;
    private Button m_cancle;
    private Button m_add;

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    private OnClickFlagDialogListener onClickFlagDialogListener;
    public EstimateChangePopup(Context mContext){
        this.mContext = mContext;
        init();
    }

    private void init(){

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // MATCH_PARENT for both sizes makes the window cover the whole screen, so a tap anywhere
        // that a button does not take reaches the content view's touch listener below.
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimPopup);
        mPopupWindow.setContentView(initViews());
        // Returning true consumes the touch. Focusability is switched off before dismissing and is
        // not switched back on anywhere in this class, so a later showView opens a non-focusable
        // window.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });

    }

    /**
     * Each button is found by id and routed to onClick, so the layout must contain all three ids;
     * otherwise findViewById yields null and setOnClickListener throws.
     */
    private View initViews(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_estimate_change,null);
        m_change = (Button)view.findViewById(R.id.change_btn);
        m_change.setOnClickListener(this);
        m_cancle = (Button)view.findViewById(R.id.cancle_btn);
        m_cancle.setOnClickListener(this);
        m_add = (Button)view.findViewById(R.id.add_btn);
        m_add.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // change_btn sends flag 1 and add_btn sends flag 2 without dismissing the popup. The
        // listener is called without a null check, so it must be set before the first tap.
        int id = v.getId();
        switch (id){
            case R.id.change_btn:
                onClickFlagDialogListener.getFlag(1);
                break;

            case R.id.add_btn:
                onClickFlagDialogListener.getFlag(2);
                break;

            case R.id.cancle_btn:
                dimiss();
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

    /**
     * Checks for null and for a hidden window, so a second call does nothing.
     */
    public void dimiss(){
        if(mPopupWindow!=null&&mPopupWindow.isShowing())
        mPopupWindow.dismiss();
    }

    /**
     * Zero offsets with Gravity.BOTTOM pin the window to the bottom edge; rootView only supplies
     * the window token.
     */
    public void showView(View rootView){
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
