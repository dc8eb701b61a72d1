/*
 * Shows three image-button tools and sends each to a screen that depends on stored state. One
 * listener class, DoctorAideOnclick, is created with a tool index of 0, 1 or 2, and onClick
 * switches on that index rather than on the clicked view. Index 0 checks the "isIdentify"
 * preference, index 1 checks the "phpssouid" preference value, and index 2 checks login state
 * through UtilUsual.isLogin.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.UtilUsual;

/**
 * @Description:医生利器
 */

public class DoctorUtils extends Activity {
    private ImageButton ivDoctorAide;
    private ImageButton ivDeanAide;
    private ImageButton ibMoreJob;
    /**
     * Parsed from the "phpssouid" preference on each click of tool 1; as a field it keeps its last
     * parsed value and starts at 0.
     */
    private int phpssouid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_utils);

        ActionBarUtil util = new ActionBarUtil(this);
        util.setActionBar(getActionBar(),"医院工具");

        ivDoctorAide = (ImageButton) findViewById(R.id.iv_doctor_aide);
        ivDeanAide = (ImageButton) findViewById(R.id.iv_dean_aide);
        ibMoreJob = (ImageButton) findViewById(R.id.ib_more_job);

        ivDoctorAide.setOnClickListener(new DoctorAideOnclick(0));
        ivDeanAide.setOnClickListener(new DoctorAideOnclick(1));
        ibMoreJob.setOnClickListener(new DoctorAideOnclick(2));

    }
    
    /**
     * @ClassName:DoctorAideOnclick.java
     * @ClassRole:点击事件
     */
    private class DoctorAideOnclick implements View.OnClickListener {
        /**
         * Tool index fixed at construction: 0 for ivDoctorAide, 1 for ivDeanAide, 2 for ibMoreJob.
         */
        private int tool;
        private DoctorAideOnclick(int tool){
            this.tool = tool;
        }
        @Override
        public void onClick(View v) {
            switch (tool){
            case 0:
                //医生助手
                boolean isIdentify = (Boolean)SharedPreferencesUtil.getParam(DoctorUtils.this, "isIdentify", false);
                Intent aideIntent = new Intent();
                // Users not yet verified go to IdentifyActivity_; REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a new one.
                if(!isIdentify){
                    aideIntent.setClass(DoctorUtils.this, IdentifyActivity_.class);
                    aideIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }else{
                    aideIntent.setClass(DoctorUtils.this, DoctorUtilWeb.class);
                }
                startActivity(aideIntent);
                break;
            case 1:
                //院长助手
                String strPhpssouid = (String) SharedPreferencesUtil.getParam(DoctorUtils.this, "phpssouid", "0");
                // An empty stored string skips parsing, so phpssouid keeps its previous value; a
                // non-numeric string makes Integer.valueOf throw NumberFormatException.
                if(!"".equals(strPhpssouid)){
                    phpssouid = Integer.valueOf(strPhpssouid);
                }
                // Only the value 2 opens DoctorUtiTabActivity; for example, the default "0" parses
                // to 0 and shows the no-permission toast.
                if(2 == phpssouid){
                    Intent intent = new Intent(DoctorUtils.this,DoctorUtiTabActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(DoctorUtils.this, "您的账号不具备权限，请联系客服申请开通", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if(UtilUsual.isLogin(DoctorUtils.this)){
                    Intent intentApproveActivity = new Intent(DoctorUtils.this,ApproveAcitivityOne_.class);
                    startActivity(intentApproveActivity);
                }else{
                    Intent intentApproveActivity = new Intent(DoctorUtils.this,LoginActivity_.class);
                    startActivity(intentApproveActivity);
                }
                break;

            }
        }

    }
    


}
