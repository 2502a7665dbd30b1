/*
 * Builds the taxi-order form as one compound view with rows for departure, destination, time,
 * passenger count and a message. Tapping a location row stores which row it was and opens
 * SearchActivity, and the host later pushes the chosen names and addresses back through
 * setTaxiRouteText. The time and passenger rows open a SelectDialog whose OK callback updates
 * orderType, currTime or currPeopleCount. The message row starts LeaveMsgActivity for a result
 * that reaches the hosting Activity, and setLeaveMsg then shows and translates it. getOrderBean
 * reads all of this state into an OrderBean, and setLanguage and initTaxiRouteView reset it.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.map.SearchActivity;
import com.synoria.taxi.activitys.LeaveMsgActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import java.util.Locale;

public class TakeTaxiRouteSetView extends LinearLayout implements View.OnClickListener{

    
    private View llMyPositionView;
    private  View taxiRouteLayout;
    private  ImageView depIcon;
    private  ImageView desIcon;
    private  View llDestinationView;
    private  View rlTimeView;
    private  View rlPeople;
    private  View rlLeaveMsg;
    private  TextView myPositionTv;
    private  TextView destinationTv;
    private  TextView timeTv;
    private  TextView peopleTv;
    private  TextView leaveMsgTv;
    
    private View depDividerLine;
    private View desDividerLine;
    private View timeDividerLine;
    private View peopleDividerLine;
    
    private ImageView timeLeftImg;
    private ImageView timeRightImg;
    private ImageView leaveMsgRightImg;
    private ImageView peopleLeftImg;
    private ImageView peopleRightImg;
    private ImageView leaveMsgImg;
    private  View setValueLayout;
    
    //记录最后点击的是出发地还是目的地
    private int currClickType;
    private final int FLAG_MY_POSITION = 1;
    private final int FLAG_DESTINATION = 2;
    
    /**
     * Defaults to one passenger. The two reset methods restore this value, and the people dialog's
     * OK button overwrites it.
     */
    private int currPeopleCount = 1;
    /**
     * Holds the chosen time only while orderType is 1. Choosing "now" leaves the earlier value
     * here.
     */
    private long currTime ; //需要得到对应的long型时间
    
    /**
     * Passed to startActivityForResult. The hosting Activity must match this code to route the
     * result to setLeaveMsg.
     */
    private final int REQUEST_CODE_LEAVE_MSG = 401;
    
    private String depName;
    private String desName;
    /**
     * getOrderBean reads index 0 as the departure address and index 1 as the destination address,
     * so a non-null array needs at least two entries.
     */
    private String[] rawDataList;
    
    private Context mContext;
    
    /**
     * 0 means an immediate order and 1 a scheduled one. getOrderBean sends currTime only for 1.
     */
    private int orderType = 0;
    /**
     * Holds the translated message, or the typed one when translation fails. It starts empty and
     * is cleared by setLanguage and initTaxiRouteView.
     */
    private String leaveMsg = "";
    
    private TimeChangeListener timeListener;
    
    
    public TakeTaxiRouteSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before init(), because init() calls mContext.getString for the
        // passenger text.
        mContext = context;
        init();
    }
    
    public TakeTaxiRouteSetView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    private SelectDialog dateDialog;
    private SelectDialog peopleDialog;

    /**
     * If both dialogs report showing, the date dialog wins. Returns null when neither exists or
     * neither is showing.
     */
    public SelectDialog getShowingDialog() {
        if (dateDialog != null && dateDialog.isShowing()) {
            return dateDialog;
        }
        if (peopleDialog != null && peopleDialog.isShowing()) {
            return peopleDialog;
        }
        return null;
    }

    /**
     * Resets the order choices and reapplies localized text, and clears leaveMsg, which is what
     * the order sends.
     */
    public void setLanguage() {
        currPeopleCount = 1;
        currTime = 0;
        orderType = 0;
        timeTv.setText(R.string.sNow);
        peopleTv.setText( currPeopleCount +" "+ mContext.getString(R.string.sPassenger));
        timeTv.setText(R.string.sNow);
        leaveMsgTv.setHint(R.string.sLeaveMassageTip);
        leaveMsgTv.setText("");
        leaveMsg = "";
    }
    
    /**
     * Reads theme resources from the TypedArray by fixed index, so the array must hold entries at
     * every index used. Colors fall back to black when an index has no value.
     */
    public void setTaxiRouteDayNight(TypedArray array){
        taxiRouteLayout.setBackgroundDrawable(array.getDrawable(515));
        llMyPositionView.setBackgroundDrawable(array.getDrawable(375));
        llDestinationView.setBackgroundDrawable(array.getDrawable(375));
        rlPeople.setBackgroundDrawable(array.getDrawable(375));
        rlTimeView.setBackgroundDrawable(array.getDrawable(375));
        rlLeaveMsg.setBackgroundDrawable(array.getDrawable(375));
        timeLeftImg.setImageDrawable(array.getDrawable(346));
        timeRightImg.setImageDrawable(array.getDrawable(242));
        peopleLeftImg.setImageDrawable(array.getDrawable(101));
        peopleRightImg.setImageDrawable(array.getDrawable(242));
        leaveMsgRightImg.setImageDrawable(array.getDrawable(242));
        leaveMsgImg.setImageDrawable(array.getDrawable(341));
        myPositionTv.setTextColor(array.getColor(489, Color.BLACK));
        destinationTv.setTextColor(array.getColor(489, Color.BLACK));
        timeTv.setTextColor(array.getColor(498, Color.BLACK));
        peopleTv.setTextColor(array.getColor(498, Color.BLACK));
        leaveMsgTv.setTextColor(array.getColor(498, Color.BLACK));
        leaveMsgTv.setHintTextColor(array.getColor(498, Color.BLACK));
        
        depDividerLine.setBackgroundDrawable(array.getDrawable(80));
        desDividerLine.setBackgroundDrawable(array.getDrawable(80));
        timeDividerLine.setBackgroundDrawable(array.getDrawable(80));
        peopleDividerLine.setBackgroundDrawable(array.getDrawable(80));
    }
    public void setDestinationStr(String desStr){
        destinationTv.setText(desStr);
    }

    /**
     * Returns the raw click flag: 0 before any location tap, otherwise 1 or 2.
     */
    public int setTaxiRouteText(String[] dataList,String depName,String desName) {
        myPositionTv.setText(depName);
        destinationTv.setText(desName);
        this.depName = depName;
        this.desName = desName;
        this.rawDataList = dataList;
        return currClickType;
    }
    
    /**
     * Maps the flag to a row index: departure gives 0 and destination gives 1. No tap yet also
     * gives 0, so 0 alone cannot tell "departure" from "never tapped".
     */
    public int getCurrClickItem(){
        if (currClickType == FLAG_MY_POSITION)
        {
            return 0;
        }
        else if (currClickType == FLAG_DESTINATION)
        {
            return 1;
        }
        return 0;
    }

    /**
     * Inflates with a null parent and attaches the result through addView. Each looked-up view is
     * used later without a null check, so the layout must contain every id read here.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(com.synoria.worldlist.R.layout.take_taxi_route_set_view, null);
        llMyPositionView = view.findViewById(com.synoria.worldlist.R.id.ll_my_position);
        taxiRouteLayout = view.findViewById(com.synoria.worldlist.R.id.taxi_route_layout);
        depIcon         = (ImageView) view.findViewById(com.synoria.worldlist.R.id.dep_icon);
        desIcon         = (ImageView) view.findViewById(com.synoria.worldlist.R.id.des_icon);
        
        llDestinationView = view.findViewById(com.synoria.worldlist.R.id.ll_destination);
        setValueLayout = view.findViewById(com.synoria.worldlist.R.id.set_value_layout);
        myPositionTv  = (TextView) view.findViewById(com.synoria.worldlist.R.id.my_position_tv);

        depDividerLine = view.findViewById(com.synoria.worldlist.R.id.dep_divider_line);
        desDividerLine = view.findViewById(com.synoria.worldlist.R.id.des_driver_line);
        timeDividerLine = view.findViewById(com.synoria.worldlist.R.id.time_driver_line);
        peopleDividerLine = view.findViewById(com.synoria.worldlist.R.id.people_driver_line);
        destinationTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.destination_tv);
        rlTimeView  = view.findViewById(com.synoria.worldlist.R.id.rl_time);
        timeTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.time_tv);
        timeLeftImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.time_leftimg);
        timeRightImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.time_right_img);
        
        peopleLeftImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.people_leftimg);
        peopleRightImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.people_right_img);
        
        leaveMsgRightImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.comment_right_img);
        
        rlPeople  = view.findViewById(com.synoria.worldlist.R.id.rl_people);
        peopleTv  = (TextView) view.findViewById(com.synoria.worldlist.R.id.people_tv);
        peopleTv.setText(currPeopleCount+ " " + mContext.getString(R.string.sPassenger));
        rlLeaveMsg = view.findViewById(com.synoria.worldlist.R.id.rl_leave_msg);
        leaveMsgTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.leave_msg_tv);
        leaveMsgImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.leave_msg_img);
        
        
        rlTimeView.setOnClickListener(this);
        rlPeople.setOnClickListener(this);
        llMyPositionView.setOnClickListener(this);
        llDestinationView.setOnClickListener(this);
        rlLeaveMsg.setOnClickListener(this);

        addView(view);
    }
   
    
    /**
     * GONE also removes the value rows from layout, not just from sight.
     */
    public void setValueLayout(boolean isShow){
        setValueLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.ll_my_position)
        {
            currClickType = FLAG_MY_POSITION;
            // Sets the shared application state to 1 before opening the search screen with its
            // map-selection button enabled.
            SynoriaApplication.currState = 1;
            Intent intent = new Intent(mContext, SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn", true);
            mContext.startActivity(intent);

        } else if (id == com.synoria.worldlist.R.id.ll_destination)
        {
            // The destination row is blocked until a departure exists. In that case only a toast
            // appears, and currClickType keeps its previous value.
            if (!CTopWnd.IsDepartureSet())
            {
                Tools.showToast(R.string.sSetTaxiDepartureTip);
                return;
            }
            currClickType = FLAG_DESTINATION;
            SynoriaApplication.currState = 1;
            Intent intent = new Intent(mContext, SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn", true);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.rl_time)
        {

            // A new dialog is made on each tap and replaces the reference that getShowingDialog
            // checks.
            dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE);
            dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    if (id == com.synoria.worldlist.R.id.btn_ok)
                    {
                        long res = dateDialog.getDateTime();
                        // getDateTime returns 1 to mark "now". Any other value, for example a
                        // picked future time, sets orderType to 1 and stores it in currTime. A
                        // result of 1 sets orderType to 0 and leaves currTime as it was.
                        if ( res != 1) {
                            orderType = 1;
                            currTime = res;
                        } else {// 此处的等于1只是为了 方便上面的区分
                          orderType = 0;
                        }
                        
                        timeTv.setText(dateDialog.getDateTextInfo());
                        dateDialog.dismiss();
                        if (timeListener != null) {
                            // The listener gets the raw dialog value, including the marker 1 for
                            // "now".
                            timeListener.onTimeChange(res);
                        }
                    } else if (id == com.synoria.worldlist.R.id.btn_cancel)
                    {
                        dateDialog.dismiss();
                    }
                }
            });

        } else if (id == com.synoria.worldlist.R.id.rl_people)
        {

            peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PASSERGER);
            // Preselects the wheel with the current count so that reopening shows the last choice.
            peopleDialog.setCurrentItem(currPeopleCount, 0);
            peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    if (id == com.synoria.worldlist.R.id.btn_ok)
                    {
                        peopleTv.setText(peopleDialog.getPeopelInfo());
                        // The label and the count both come from the dialog, so they stay in step
                        // after OK. Cancel changes neither.
                        currPeopleCount = peopleDialog.getPeopleCount();
                        peopleDialog.dismiss();
                    } else if (id == com.synoria.worldlist.R.id.btn_cancel)
                    {
                        peopleDialog.dismiss();
                    }
                }
            });

        } else if (id == com.synoria.worldlist.R.id.rl_leave_msg){
             // Passes the visible untranslated text for editing, not leaveMsg. The cast requires
             // that mContext is an Activity.
             Intent intent = new Intent(mContext, LeaveMsgActivity.class);
             intent.putExtra("leaveMsg", leaveMsgTv.getText().toString());
             ((Activity) mContext).startActivityForResult(intent,
             REQUEST_CODE_LEAVE_MSG);
        }
    }
    
    /**
     * The source language is always set to auto-detect. The target depends on an exact match of
     * the locale string: "en" gives English, "zh_CN" gives Chinese, "fr_FR" gives French, and
     * anything else stays auto. For example, en_US matches none of these and stays auto.
     */
    private void changeLeaveMsg(final String str){
        Locale locale = Tools.getAppLocale();

        String srcLang = "自动";
        String desLang = "自动";
        if (locale.toString().equals("en"))
        {
            desLang = "英文";
        }
        if (locale.toString().equals("zh_CN"))
        {
            desLang = "中文";
        }
        if (locale.toString().equals("fr_FR"))
        {
            desLang = "法文";
        }
        // leaveMsg changes only when a callback runs. Until then, getOrderBean sends the earlier
        // value.
        YouDaoTranslate.translate(str, srcLang, desLang, new YouDaoTranslateListener() {
            @Override
            public void translateSuccess(String translateResult) {
                leaveMsg = translateResult;
            }

            @Override
            public void translateFailure() {
                leaveMsg = str;
            }
        });
    }

    /**
     * Shows the typed text at once, while the translated text that the order sends arrives through
     * the callback.
     */
    public void setLeaveMsg(String msg) {
        leaveMsgTv.setText(msg);
        changeLeaveMsg(msg);
    }
    
    public OrderBean getOrderBean(){
        OrderBean orderBean = new OrderBean();
        orderBean.setFromUserId(SettingUtil.getInstance().getUserId());
        // Without route data the addresses stay unset, but the other fields are still filled.
        if (rawDataList != null)
        {
            orderBean.setDepAdd(rawDataList[0]);
            orderBean.setDesAdd(rawDataList[1]);
        }
        orderBean.setOrderType(orderType);
        orderBean.setPassengerNum(currPeopleCount);
        if (orderType == 1)
        {//预约
           orderBean.setTime(currTime);
        }
        orderBean.setMessage(leaveMsg);
        orderBean.setCreateTime(DateUtils.getCurrTime());
        orderBean.setState(2);
        return orderBean;
    }
    
    public int getOrderType()
    {
        return orderType;
    }
    
    /**
     * After "now" is chosen this can still hold an earlier scheduled time, so check getOrderType
     * first.
     */
    public long getResTime(){
        return currTime;
    }
    
    /**
     * Resets the same order state as setLanguage, but leaves the message hint unchanged.
     */
    public void initTaxiRouteView(){
        //1、乘车需求信息初始化
        currPeopleCount = 1;
        currTime = 0;
        orderType = 0;
        timeTv.setText(R.string.sNow);
        peopleTv.setText( currPeopleCount +" "+ mContext.getString(R.string.sPassenger));
        
        leaveMsgTv.setText("");
        leaveMsg = "";
    }
    
    /**
     * Keeps a single listener and replaces any previous one. Passing null stops the notifications.
     */
    public void seTimeChangeListener(TimeChangeListener listener){
        this.timeListener = listener;
    }

    public interface TimeChangeListener{
        public void onTimeChange(long time);
    }
    
}
