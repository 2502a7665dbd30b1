/*
 * Runs the inherited navigation screen for an ECab ride and watches the ride's state on the server
 * so it can hand over to payment. The ride bean comes from the "eCabOrderBean" extra. While the
 * screen is resumed, a Timer polls queryECabRide, and each parsed state is written back into that
 * bean. When the state reaches FINISHED, the bean is passed to ECabPayActivity, a result carrying
 * isFinished is set and this screen closes. onPause cancels the task and the timer and onResume
 * creates both again, so polling runs only while the activity is in the foreground.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.common.CommonApplication;
import com.synoria.map.NavigationActivity;
import com.synoria.taxi.bean.ECabQueryOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

public class ECabTaxiNavigationActivity extends NavigationActivity {
    /**
     * Shared between the UI thread and the timer thread; its state is overwritten on every poll.
     */
    private ECabOrderBean mECabOrderBean;
    private Timer orderStateTimer;
    TimerTask getOrderStatetask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited layout's taxi pay button is hidden when it exists, because payment happens
        // on ECabPayActivity once the ride finishes.
        View payView=findViewById(R.id.taxi_pay_btn);
        if(payView!=null){
            payView.setVisibility(View.GONE);
        }
        Intent intent=getIntent();

        mECabOrderBean= (ECabOrderBean) intent.getSerializableExtra("eCabOrderBean");
        if(mECabOrderBean==null){
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("push.action.driver.input.trip.price");
        filter.addAction("push.action.passenger.success.pay.trip");
        filter.addAction("push.action.driver.has.cash.receipts");
        filter.addAction("push.action.order.canceled");

        // A null timer means this is the first resume or onPause has torn the last one down; the
        // check stops a second resume from scheduling a duplicate task.
        if(orderStateTimer==null){
            orderStateTimer=new Timer();
            initGetOrderTask();
            // poll the ride state every 5 seconds
            orderStateTimer.schedule(getOrderStatetask, 0, 5000);
        }
    }

    /**
     * Builds the polling task only when none exists. A cancelled TimerTask cannot be scheduled
     * again, so onPause also nulls it and this method then builds a new one.
     */
    private void initGetOrderTask(){
        if(getOrderStatetask==null){
            getOrderStatetask=new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread; with no ride there is nothing to
                    // query.
                    if(mECabOrderBean==null){
                        return;
                    }
                    HttpServicesImp.getInstance().queryECabRide(mECabOrderBean.getUserId(), mECabOrderBean.getRideReference(), new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isToken) {
                            Debuglog.i("@@##","NavigatinQueryRide-->"+mECabOrderBean.getOrderID()+"-->onSuccess-->"+result);
                            // ECabUtils parses the response and reports through a callback. The
                            // state is stored before isSuccess is checked, so even an unsuccessful
                            // parse updates the bean.
                            ECabUtils.getECabOrderBean(result, new ECabQueryOrderBean.QueryEcabStateCallBack() {
                                @Override
                               public void getQueryStateCallBack(ECabQueryOrderBean orderBean) {
                                   mECabOrderBean.seteCabOrderState(orderBean.getOrderState());
                                   if(orderBean.isSuccess()){
                                       // Only FINISHED acts; every other state leaves the screen
                                       // as it is until the next poll.
                                       switch (orderBean.getOrderState()){
                                           case "REGISTERED":
                                               break;
                                           case "VALIDATED":
                                               break;
                                           case "PENDING":
                                               break;
                                           case "ASSIGNED":
                                               break;
                                           case "APPROACHING":
                                               break;
                                           case "IMMINENT":
                                               break;
                                           case "ARRIVED":
                                               break;
                                           case "FINISHED":
                                               // Example: a poll that returns FINISHED starts
                                               // ECabPayActivity with the updated bean, sets result
                                               // code 2 with isFinished=true for the caller, and
                                               // finishes this screen, whose onPause then stops the
                                               // timer.
                                               Intent intent=new Intent(ECabTaxiNavigationActivity.this,ECabPayActivity.class);
                                               intent.putExtra("eCabOrderBean",mECabOrderBean);
                                               startActivity(intent);
                                               Intent navigationIntent = new Intent();
                                               navigationIntent.putExtra("isFinished", true);
                                               setResult(2, navigationIntent);
                                               finish();
                                               break;
                                           default:
                                               break;

                                       }
                                       mECabOrderBean.seteCabOrderState(orderBean.getOrderState());

                                   }
                               }
                           });
                        }

                        @Override
                        public void onFailure(HttpException e, String msg) {
                            Debuglog.i("@@##","queryECabRide-->"+mECabOrderBean.getOrderID()+"-->onSuccess-->"+msg);
                        }
                    });

                }
            };
        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        // Cancel and null both the task and the timer so onResume recreates them; purge removes
        // cancelled tasks from the timer's queue.
        if(getOrderStatetask!=null){
            getOrderStatetask.cancel();
            getOrderStatetask=null;
        }
        if(orderStateTimer!=null){
            orderStateTimer.cancel();
            orderStateTimer.purge();
            orderStateTimer=null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory=true;
        CommonApplication.zorroHandler.post(()->{
        });
    }

}
