/*
 * Lets the user edit a search filter received as the serializable "filterBean" extra and return
 * it. The filter holds a center point with its name and one admin level chosen from a list.
 * Pressing the search button sends the updated bean back with RESULT_OK. Calls to CTopWnd run as
 * tasks posted to CommonApplication.zorroHandler, and their results come back as SET_NEARBY_TITLE
 * or SET_ADMIN messages to mHandler, which updates the views. A listener is registered with
 * MapCenterLogic in initView and removed in onDestroy; it receives new centers and triggers a
 * fresh read of the admin levels. initView must run before getIntentData, because getIntentData
 * writes to the views it looks up.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectAdminDialog;
import com.synoria.worldlist.R;

import java.util.Arrays;

public class CouponFilterActivity extends BaseActivity implements View.OnClickListener {

    private TextView adminTv;//admin title
    private View adminLayout;// admin ui

    /**
     * The level shown in the admin row and copied into the bean on search; null when no levels are
     * known.
     */
    private AdminInfo selectAdminInfo;
    /**
     * Levels offered by the admin dialog; a dialog position indexes straight into this array.
     */
    private AdminInfo adminInfos[];
    private TextView nearbyTitleView;
    private SelectAdminDialog adminDialog;
    private TextView centerTv;
    /**
     * Only meaningful while a SET_ADMIN message is handled, and reset to false at the end of it.
     */
    private boolean bChangeAdmin=false;
    private final int SET_NEARBY_TITLE=1;
    private final int SET_ADMIN=2;
    private FilterConditionBean filterBean;
    /**
     * Last known center, compared with each incoming center to decide the bean's centerChange
     * flag.
     */
    private MPoint mPoint;
    private TextView topTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_filter);
        initView();
        getIntentData();
    }
    /**
     * Applies results computed on zorroHandler to the views, and keeps the admin fields in step
     * with them.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    centerTv.setText((String) msg.obj);
                    break;
                case SET_ADMIN:
                    // The levels read on zorroHandler arrive in msg.obj. Arrays.equals compares
                    // element by element, and two null arrays count as equal, so a repeated null
                    // result does not reset the selection.
                    AdminInfo[] adminInfoArray = (AdminInfo[]) msg.obj;
                    bChangeAdmin = !Arrays.equals(adminInfoArray, adminInfos);
                    adminInfos = adminInfoArray;
                    // The admin row is only reset to the first level when the level list really
                    // changed.
                    if(bChangeAdmin)
                    {

                        // A null or empty list hides the row and clears the field; the bean's
                        // selection is replaced from this field when search is pressed.
                        if (adminInfos==null||adminInfos.length==0){
                            selectAdminInfo = null;
                            adminLayout.setVisibility(View.GONE);
                        }else {
                            adminLayout.setVisibility(View.VISIBLE);
                            selectAdminInfo = adminInfos[0];
                            filterBean.setSelectAdmin(selectAdminInfo);
                            if (selectAdminInfo!=null){
                                if (selectAdminInfo.m_sAdminName!=null) {
                                    adminTv.setText(selectAdminInfo.m_sAdminName);
                                }
                            }
                        }

                    }
                    // Reset so the flag never carries over to the next message.
                    bChangeAdmin = false;
                    break;
            }
        }
    };

    private DataChangeListener mDataChangeListener = new DataChangeListener() {

        @Override
        public void onChange(Object obj) {
            SynoriaApplication.currState = 0;
            CenterMapBean centerMapBean = (CenterMapBean) obj;
            // A repeated center only clears the flag; a new one is stored in the field and the
            // bean and also passed to CTopWnd.SetPosition.
            if(mPoint!=null&&mPoint.equals(centerMapBean.mPoint)){
                filterBean.setCenterChange(false);
            }else {
                filterBean.setCenterChange(true);
                mPoint = centerMapBean.mPoint;
                filterBean.setmPoint(mPoint);
                CTopWnd.SetPosition(mPoint.x,mPoint.y);
            }
            // Admin levels are read again even when the center is unchanged, and the result
            // reaches mHandler as SET_ADMIN.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdminInfo[] adminInfoArray = CTopWnd.GetAdminLevels();
                    mHandler.sendMessage(mHandler.obtainMessage(SET_ADMIN, adminInfoArray));
                }
            });
            // The name comes from the bean, so no native lookup like the one in getCenterName is
            // needed here.
            centerTv.setText(centerMapBean.centerMapName);
            filterBean.setCenterName(centerMapBean.centerMapName);
        }
    };

    /**
     * Sets the native search center and current admin to the point before reading the center name,
     * so the name matches that point.
     */
    private void getCenterName(final MPoint mPoint){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,CTopWnd.GetSearchCenterName()));
            }
        });
    }
    /**
     * The caller must supply the "filterBean" extra; without it filterBean is null and the next
     * line throws.
     */
    private void getIntentData() {
        filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
        mPoint= filterBean.getmPoint();
        selectAdminInfo = filterBean.getSelectAdmin();
        adminInfos = filterBean.getAdminInfos();
        // A stored name wins; the native lookup runs only when the name is missing and a point is
        // known, otherwise the view keeps its layout text.
        if(filterBean.getCenterName()!=null){
            centerTv.setText(filterBean.getCenterName());
        }else if(mPoint!=null){
                getCenterName(mPoint);
        }
        if (adminInfos==null||adminInfos.length==0) {
            adminLayout.setVisibility(View.GONE);
        }else {
            if (selectAdminInfo!=null&&selectAdminInfo.m_sAdminName!=null) {
                adminTv.setText(selectAdminInfo.m_sAdminName);
            }
        }
    }

    private void initView(){
        adminTv = (TextView) findViewById(R.id.textview_admin);
        adminLayout = findViewById(R.id.layout_admin);
        adminLayout.setOnClickListener(this);
        centerTv = (TextView) findViewById(R.id.textview_center);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sFilter);
        findViewById(R.id.layout_center).setOnClickListener(this);
        findViewById(com.login.R.id.viewId).setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        // From here until onDestroy, every center change reported by MapCenterLogic reaches this
        // activity.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.login.R.id.viewId:
            case com.login.R.id.btnBack:
                finish();
                break;
            case R.id.search_btn:
                Intent intent = new Intent();
                // Copies the working fields back into the bean so the returned extra holds the
                // current choices.
                filterBean.setmPoint(mPoint);
                filterBean.setAdminInfos(adminInfos);
                filterBean.setSelectAdmin(selectAdminInfo);
                intent.putExtra("filterBean",filterBean);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            case R.id.layout_center:
                // This activity reads no activity result, so a new center can reach it only
                // through mDataChangeListener.
                SwitchCityActivity.actionStart(this);
            break;
            case R.id.layout_admin:
                // A new dialog is built on each click, and the field keeps it so
                // onConfigurationChanged can reapply its window.
                adminDialog = new SelectAdminDialog(this,adminInfos);
                adminDialog.setSelectAdmin(selectAdminInfo);
                adminDialog.showDialog(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        selectAdminInfo = adminInfos[position];
                        filterBean.setSelectAdmin(selectAdminInfo);
                        adminTv.setText(selectAdminInfo.m_sAdminName);
                        adminDialog.dismiss();
                    }
                });
                break;

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so MapCenterLogic stops calling into this finished activity.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a dialog that is currently showing gets its window reapplied.
        if (adminDialog!=null&&adminDialog.isShowing()){
            adminDialog.setWindow(this);
        }
    }

}
