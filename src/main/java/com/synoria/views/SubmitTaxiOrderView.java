/*
 * Bottom panel for a taxi order. It holds a departure time, a passenger count and a message, and
 * wraps a car-type options view that shows prices. The time and passenger rows open SelectDialogs,
 * and the message row opens LeaveMsgActivity for a result on the host Activity. Those choices fill
 * orderType, currTime, currPeopleCount and leaveMsg, which getOrderBean copies into an OrderBean.
 * getCarTypePrice reads the departure and destination points on zorroHandler's thread and goes
 * back to the UI thread. There it requests estimates for car types 11 and 14 and passes each
 * result to the options view. initInfo and languageSwitch put the order fields back to their
 * defaults.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.LeaveMsgActivity;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;
import java.util.Locale;

public class SubmitTaxiOrderView extends LinearLayout implements View.OnClickListener{
    /**
     * Request code for LeaveMsgActivity; the result arrives in the host Activity's
     * onActivityResult, not in this view.
     */
    private final int REQUEST_CODE_LEAVE_MSG = 401;
    private TextView distanceTimeTv, noRouteTipTv,timeTv,peopleTv,leaveMsgTv;
    private CarTypeOptionsView carTypeOptionsView;
    /**
     * Cast to Activity by getCarTypePrice and by the message row's click, so the view must be
     * created with an Activity context.
     */
    private Context mContext;
    private SelectDialog dateDialog,peopleDialog;
    private int currType = 11;
    private boolean isTaxiGetPriceSuccess =false, isCharmingGetPriceSuccess = false;
    /**
     * orderType 0 leaves the time out of the order; 1 makes getOrderBean copy currTime.
     */
    private int orderType = 0,currPeopleCount = 1;
    private long currTime;
    private String leaveMsg = "";
    private TakeTaxiRouteSetView.TimeChangeListener timeListener;

    public SubmitTaxiOrderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SubmitTaxiOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SubmitTaxiOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.map_taxi_distance_info_layout, null);
        distanceTimeTv = view.findViewById(R.id.distance_time_tv);
        noRouteTipTv = view.findViewById(R.id.no_route_tip);
        timeTv = view.findViewById(R.id.time_tv);
        peopleTv = view.findViewById(R.id.people_tv);
        peopleTv.setText(currPeopleCount+" "+mContext.getString(com.login.R.string.sPassenger));
        leaveMsgTv = view.findViewById(R.id.leave_msg_tv);
        carTypeOptionsView = view.findViewById(R.id.bodywork_options_view);
        view.findViewById(R.id.rl_time).setOnClickListener(this);
        view.findViewById(R.id.rl_people).setOnClickListener(this);
        view.findViewById(R.id.rl_leave_msg).setOnClickListener(this);
        addView(view);
    }

    /**
     * addressList must hold at least two entries: index 0 is the departure and index 1 the
     * destination. The message is the translated leaveMsg, or the typed one when translation
     * fails; it stays at its previous value until either arrives.
     */
    public OrderBean getOrderBean(List<String> addressList){
        OrderBean orderBean = new OrderBean();
        orderBean.setFromUserId(SettingUtil.getInstance().getUserId());
        orderBean.setDepAdd(addressList.get(0));
        orderBean.setDesAdd(addressList.get(1));
        orderBean.setOrderType(orderType);
        orderBean.setPassengerNum(currPeopleCount);
        // The time is written only for orderType 1; an order for now leaves it out.
        if(orderType == 1) orderBean.setTime(currTime);
        orderBean.setMessage(leaveMsg);
        orderBean.setCreateTime(DateUtils.getCurrTime());
        orderBean.setState(2);
        return orderBean;
    }

    public int getOrderType(){
        return orderType;
    }

    public long getReservationTime(){
        return currTime;
    }
    public void initViewState(){
        carTypeOptionsView.initViewState();
    }

    public void setDistanceTimeTvValue(String value){
        distanceTimeTv.setVisibility(VISIBLE);
        distanceTimeTv.setText(value);
    }

    public void setNoRouteTip(boolean routeIsSucess,String noRouteStr){
        // When routeIsSucess is true, the distance text is hidden and the tip is shown. When it is
        // false, the tip is hidden and the distance text keeps its visibility.
        if(routeIsSucess) distanceTimeTv.setVisibility(GONE);
        noRouteTipTv.setVisibility(routeIsSucess?VISIBLE:GONE);
        noRouteTipTv.setText(noRouteStr);
    }

    public void setSubmitBtnIsClickable(boolean isClickable){
        carTypeOptionsView.setSubmitBtnIsClickable(isClickable);
    }

    /**
     * Resets the same fields as initInfo, and also reapplies the message hint and updates the
     * options view for the new language.
     */
    public void languageSwitch(){
        carTypeOptionsView.languageSwitch();
        currPeopleCount = 1;
        currTime = 0;
        orderType = 0;
        timeTv.setText(com.login.R.string.sNow);
        peopleTv.setText(currPeopleCount+" "+mContext.getString(com.login.R.string.sPassenger));
        timeTv.setText(com.login.R.string.sNow);
        leaveMsgTv.setHint(com.login.R.string.sLeaveMassageTip);
        leaveMsgTv.setText("");
        leaveMsg = "";
    }

    public void initInfo(){
        currPeopleCount = 1;
        currTime = 0;
        orderType = 0;
        timeTv.setText(com.login.R.string.sNow);
        peopleTv.setText(currPeopleCount+" "+mContext.getString(com.login.R.string.sPassenger));
        leaveMsgTv.setText("");
        leaveMsg = "";
    }

    /**
     * Resets only the two success flags and the options view; the time, passenger and message
     * choices are kept.
     */
    public void resetPrice(){
        carTypeOptionsView.resetPrice();
        isTaxiGetPriceSuccess = false;
        isCharmingGetPriceSuccess = false;
    }

    /**
     * The typed text is shown at once. The field used for the order is filled later, from the
     * translation, or with the typed text when translation fails.
     */
    public void setLeaveMsg(String str){
        leaveMsgTv.setText(str);
        // Translation runs asynchronously, so leaveMsg keeps its old value until one of the
        // listener callbacks fires.
        changeLeaveMsg(str);
    }

    // 把留言翻译成当前应用语言
    private void changeLeaveMsg(final String text){
        Locale locale = Tools.getAppLocale();
        // Locales en, zh_CN and fr_FR each map to a target language name. Any other locale keeps
        // the automatic value that is also passed as the source language.
        String desLanguage = "自动";
        if(locale.toString().equals("en"))
            desLanguage="英文";
        else if(locale.toString().equals("zh_CN"))
            desLanguage="中文";
        else if(locale.toString().equals("fr_FR"))
            desLanguage="法文";
        YouDaoTranslate.translate(text,"自动",desLanguage,new YouDaoTranslateListener() {
            @Override
            public void translateSuccess(String result) {
                leaveMsg = result;
            }

            @Override
            public void translateFailure() {
                leaveMsg = text;
            }
        });
    }

    public void setPriceState(EstimateECabRideBean bean){
        carTypeOptionsView.setPriceState(bean);
    }


    public void setClickCallBack(ClickCallBack clickCallBack){
        carTypeOptionsView.setClickCallBack(clickCallBack);
    }

    public int getSelectedType(){
        return carTypeOptionsView.getSelectedType();
    }

    public String getOrderPrice(){
       return carTypeOptionsView.getOrderPrice();
    }

    /**
     * Both addresses must resolve through CTopWnd.GetAddressFromDBstr. If either comes back empty,
     * a toast is shown, the progress dialog is dismissed, and no estimate is requested.
     */
    public void getCarTypePrice(String departAddress, String destinationAddress){
        if(TextUtils.isEmpty(CTopWnd.GetAddressFromDBstr(departAddress))
                ||TextUtils.isEmpty(CTopWnd.GetAddressFromDBstr(destinationAddress))){
            Tools.showToast(com.login.R.string.sAlertSubmitOrderFail);
            DialogShowLogic.dimissDialog();
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The points are read on zorroHandler's thread. The converted points are final so
                // the UI-thread runnable can capture them.
                MPoint departPt = CTopWnd.GetDeparturePt();
                MPoint destinationPt = CTopWnd.GetDestinationPt();
                final LatLngPoint depLatLngPoint = MathLib.Mercat2LatLon(departPt);
                final LatLngPoint desLatLngPoint = MathLib.Mercat2LatLon(destinationPt);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(carTypeOptionsView!=null){
                            // Old prices are cleared and submit is disabled before both requests
                            // start, so stale prices are not shown while the new estimates are
                            // loading.
                            resetPrice();
                            carTypeOptionsView.setSubmitBtnIsClickable(false);
                        }
                        EstimateECabRideBean estimateECabRideBean = new EstimateECabRideBean();
                        estimateECabRideBean.setDepLatLngPoint(depLatLngPoint);
                        estimateECabRideBean.setDesLatLngPoint(desLatLngPoint);
                        estimateECabRideBean.seteCabCarType(11);
                        // Two separate requests with the same endpoints, car type 11 and then 14.
                        // Each reply goes to setPriceState on its own.
                        ECabUtils.getEstimateRideBeanByType(estimateECabRideBean, new EstimateECabRideBean.GetEstimateECabRideBean() {
                            @Override
                            public void getEstimateCallBack(EstimateECabRideBean estimateECabRideBean) {
                                if(carTypeOptionsView!=null){
                                    setPriceState(estimateECabRideBean);
                                }
                            }
                        });
                        estimateECabRideBean = new EstimateECabRideBean();
                        estimateECabRideBean.setDepLatLngPoint(depLatLngPoint);
                        estimateECabRideBean.setDesLatLngPoint(desLatLngPoint);
                        estimateECabRideBean.seteCabCarType(14);
                        ECabUtils.getEstimateRideBeanByType(estimateECabRideBean, new EstimateECabRideBean.GetEstimateECabRideBean() {
                            @Override
                            public void getEstimateCallBack(EstimateECabRideBean estimateECabRideBean) {
                                if(carTypeOptionsView!=null){
                                    setPriceState(estimateECabRideBean);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * If both dialogs are showing, the date dialog is returned. Before a row is first tapped its
     * dialog is null, so this returns null.
     */
    public SelectDialog getShowingDialog(){
        if(dateDialog!=null&&dateDialog.isShowing()) return dateDialog;
        if(peopleDialog!=null&&peopleDialog.isShowing()) return peopleDialog;
        return null;
    }

    public void seTimeChangeListener(TakeTaxiRouteSetView.TimeChangeListener timeListener){
        this.timeListener = timeListener;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.rl_time){
            // A new dialog is built on every tap, replacing the previous reference.
            dateDialog = new SelectDialog(mContext,SelectDialog.STYLE_DATE);
            dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if(viewId==R.id.btn_ok){
                        long dateTime = dateDialog.getDateTime();
                        // A dialog value of 1 sets orderType 0 and leaves currTime as it was. Any
                        // other value sets orderType 1 and stores the value in currTime. The
                        // listener gets the raw value in both cases.
                        if(dateTime==1){
                            orderType = 0;
                        }else {
                            orderType = 1;
                            currTime = dateTime;
                        }
                        timeTv.setText(dateDialog.getDateTextInfo());
                        dateDialog.dismiss();
                        if(timeListener!=null){
                            timeListener.onTimeChange(dateTime);
                        }
                    }else if(viewId==R.id.btn_cancel){
                        dateDialog.dismiss();
                    }
                }
            });
        }else if(view.getId()==R.id.rl_people){
            peopleDialog = new SelectDialog(mContext,SelectDialog.STYLE_PASSERGER);
            // The picker opens at the current passenger count.
            peopleDialog.setCurrentItem(currPeopleCount,0);
            peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if(viewId==R.id.btn_ok){
                        peopleTv.setText(peopleDialog.getPeopelInfo());
                        currPeopleCount = peopleDialog.getPeopleCount();
                        peopleDialog.dismiss();
                    }else if(viewId==R.id.btn_cancel){
                        peopleDialog.dismiss();
                    }
                }
            });
        }else if(view.getId()==R.id.rl_leave_msg){
            Intent intent = new Intent(mContext, LeaveMsgActivity.class);
            // The text on screen is sent so the activity starts from the current message.
            intent.putExtra("leaveMsg",leaveMsgTv.getText().toString());
            ((Activity)mContext).startActivityForResult(intent,REQUEST_CODE_LEAVE_MSG);
        }
    }

    public void setPriceByDis(int distance){
        // Rounds the distance up to whole kilometres, at 1 per kilometre. For example, 2500 gives
        // ceil(2.5) = 3, so 3.0, 4.5 and 6.0 are passed to Tools.changeCurrency with 2.
        double usdPrice=(int)Math.ceil(distance/1000.0)*1;
        Tools.changeCurrency((float)usdPrice,2);
        Tools.changeCurrency((float)(usdPrice*1.5),2);
        Tools.changeCurrency((float)(usdPrice*2),2);
    }
}
