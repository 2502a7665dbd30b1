/*
 * Static helpers that carry a taxi order through its life: building and submitting new orders,
 * fetching order lists and single orders, moving an order through arrival, pricing, payment and
 * comment, and mapping state codes to screen text. Most network helpers follow one shape: show or
 * expect the shared DialogShowLogic progress dialog, call a HttpServicesImp endpoint, and in the
 * callback parse the JSON with Gson or org.json, write the result to TaxiOperDb, then start the
 * next Activity and often finish the current one. Orders read from the server have their state
 * converted to a UI state code by Tools.getOrderUIState, and server calls that set a state send
 * Tools.getOrderServerState of a UI code. Two process-wide listener lists, one for cancellations
 * and one for arrivals, hold observers until they are removed. Methods that cast their Context to
 * Activity must be given an Activity.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.db.BillOperDb;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.taxi.activitys.ECabPayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.adapters.PassengerOrderAdapter;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.bean.AroundOrderJson;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.EvaJson;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderJson;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.interfaces.AroundOrderListener;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.interfaces.OrderListListener;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.TakeTaxiRouteSetView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the listener lists below live as long as the
 * class is loaded.
 */
public class OrderLogic {
    /**
     * Receives whatever object is passed to notifyCancelOrderChange; the type is left to the
     * sender and receiver to agree on.
     */
    public interface CancelOrderListener{
        void onCancel(Object object);
    }
    /**
     * Shared by every caller; a listener stays referenced here until removeCancelOrderListener is
     * called with the same object.
     */
    private static List<CancelOrderListener> cancelOrderListeners = new ArrayList<>();
    /**
     * ArrayList.add accepts duplicates, so adding the same listener twice makes it fire twice per
     * notification.
     */
    public static void addCancelOrderListener(CancelOrderListener cancelOrderListener){
        cancelOrderListeners.add(cancelOrderListener);
    }
    /**
     * Removes only the first matching entry, so a listener added twice needs two removals.
     */
    public static void removeCancelOrderListener(CancelOrderListener cancelOrderListener){
        cancelOrderListeners.remove(cancelOrderListener);
    }
    /**
     * Calls listeners in the order they were added, on the caller's thread. A listener must not
     * add or remove listeners inside onCancel, because the for-each iterator of ArrayList then
     * throws ConcurrentModificationException. The size check only skips the loop when the list is
     * empty.
     */
    public static void notifyCancelOrderChange(Object change){
        if(cancelOrderListeners.size()>0){
            for(CancelOrderListener cancelOrderListener:cancelOrderListeners){
                cancelOrderListener.onCancel(change);
            }
        }
    }
    /**
     * Receives whatever object is passed to notifyChange; sender and receiver agree on its type.
     */
    public interface ArrivedListener{
        void onArrived(Object object);
    }
    /**
     * Process-wide list of arrival observers, kept separate from the cancel list so each kind of
     * event reaches only its own listeners.
     */
    private static List<ArrivedListener> arrivedListeners = new ArrayList<>();
    /**
     * Duplicates are allowed, as with the cancel listeners.
     */
    public static void addArrivedListener(ArrivedListener arrivedListener){
        arrivedListeners.add(arrivedListener);
    }
    public static void removeArrivedListener(ArrivedListener arrivedListener){
        arrivedListeners.remove(arrivedListener);
    }
    /**
     * Same rules as notifyCancelOrderChange: registration order, caller's thread, and no list
     * changes while the loop runs.
     */
    public static void notifyChange(Object change){
        if(arrivedListeners.size()>0){
            for(ArrivedListener arrivedListener:arrivedListeners){
                arrivedListener.onArrived(change);
            }
        }
    }
    /**
     * Expects a non-empty JSON object with an orders array; Gson returns null for empty input, and
     * the loop would then fail on getOrders. Malformed JSON throws Gson's unchecked
     * JsonSyntaxException, which no caller here catches.
     */
    public static List<OrderBean> getOrders(String resultString){
        List<OrderBean> mDatas=new LinkedList<>();
        Gson gson=new Gson();
        OrderJson mOrderJson=gson.fromJson(resultString, OrderJson.class);
        boolean isCarDriver=Tools.isCarDriver();
        // Each parsed bean's state is overwritten in place with its UI code before it is added, so
        // every returned bean carries UI state codes, not server codes, and keeps the server's
        // order.
        for (int i=0;i<mOrderJson.getOrders().size();i++){
            int state=Tools.getOrderUIState(mOrderJson.getOrders().get(i).getState());
            mOrderJson.getOrders().get(i).setState(state);
            OrderBean bean=mOrderJson.getOrders().get(i);
            if (isCarDriver){
                mDatas.add(bean);
            }else {
                mDatas.add(bean);
            }
        }
        return mDatas;
    }
    /**
     * Returns the list held by the parsed wrapper, without conversion or copying; Gson leaves it
     * null when the reply has no orders field.
     */
    public static List<AroundOrderBean> getAroundOrders(String result){
        Gson gson=new Gson();
        AroundOrderJson mOrderJson=gson.fromJson(result, AroundOrderJson.class);
        return mOrderJson.getOrders();
    }
    /**
     * Takes the route from CTopWnd's current departure and destination points, not from orderObj's
     * coordinates, and uses orderObj only for type, time and message. Returns before the request
     * is sent; the result arrives through callBack and the dialog is dismissed on every path.
     */
    public static void submitOrder(final Context context, final OrderBean orderObj, final String rate, int listPosition, final int appTaxiType, final HttpServicesImp.HttpRequestCallBack callBack) {
        String depAddressStr = CTopWnd.GetAddressFromDBstr(orderObj.getDepAdd());
        String destAddressStr = CTopWnd.GetAddressFromDBstr(orderObj.getDesAdd());
        // The rate check compares strings, so only the exact text "0" is refused; rate must not be
        // null. The address check uses the stored address strings of orderObj, so an order without
        // resolvable addresses stops here.
        if(TextUtils.isEmpty(depAddressStr)
                || TextUtils.isEmpty(destAddressStr) || rate.equals("0")){
            // Dismisses the progress dialog, which the caller is expected to have shown before
            // calling submitOrder.
            Tools.showToast(R.string.sAlertSubmitOrderFail);
            DialogShowLogic.dimissDialog();
            return;
        }
        // The map reads and address lookups run inside a Runnable on
        // CommonApplication.zorroHandler, queued after whatever that handler already holds.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The points are in map (Mercator) units; they are converted to latitude and
                // longitude below for the request, while the raw x and y are kept for the address
                // lookups.
                final MPoint startPoint = CTopWnd.GetDeparturePt();
                final MPoint destPoint = CTopWnd.GetDestinationPt();
                LatLngPoint latLngPointStart = MathLib.Mercat2LatLon(startPoint);
                LatLngPoint latLngPointDest = MathLib.Mercat2LatLon(destPoint);
                final ECabOrderBean mECabOrderBean = new ECabOrderBean();
                mECabOrderBean.setUserId(SettingUtil.getInstance().getUserId());
                mECabOrderBean.setServiceLevel("BOOBUZ");
                // Example: orderType 0 sends advanceRide false; any other value such as 1 sends
                // true, with the order's createTime as the appointment date.
                mECabOrderBean.setAdvanceRide(orderObj.getOrderType()!=0);
                mECabOrderBean.setAppointmentDate(orderObj.getCreateTime());
                mECabOrderBean.setOrderedCarTypeID(appTaxiType);
                mECabOrderBean.setOrderedCarOptionID(0);

                mECabOrderBean.setDepLng(latLngPointStart.dlng);
                mECabOrderBean.setDepLat(latLngPointStart.dlat);
                // The first argument selects which address part is returned: 1 for the street
                // name, 2 for the street number and 3 for the city, as the setters show.
                mECabOrderBean.setDepStreetName(CTopWnd.GetECabAddressByPosition(1,startPoint.x, startPoint.y));
                mECabOrderBean.setDepStreetNum(CTopWnd.GetECabAddressByPosition(2,startPoint.x, startPoint.y));
                mECabOrderBean.setDepCity(CTopWnd.GetECabAddressByPosition(3,startPoint.x, startPoint.y));
                mECabOrderBean.setDesLng(latLngPointDest.dlng);
                mECabOrderBean.setDesLat(latLngPointDest.dlat);


                mECabOrderBean.setDesStreetName(CTopWnd.GetECabAddressByPosition(1,destPoint.x, destPoint.y));
                mECabOrderBean.setDesStreetNum(CTopWnd.GetECabAddressByPosition(2,destPoint.x, destPoint.y));
                mECabOrderBean.setDesCity(CTopWnd.GetECabAddressByPosition(3,destPoint.x, destPoint.y));

                mECabOrderBean.setPassengerName(SettingUtil.getInstance().getUserNick());
                mECabOrderBean.setPassengerPhone(SettingUtil.getInstance().getMobile());
                mECabOrderBean.setLeaveMsg(orderObj.getMessage());
                // The fare goes out exactly as the caller's rate string; the server may answer
                // with a different rate, which replaces it below.
                mECabOrderBean.setFareAmount(rate);


                // A reply counts as accepted only when the transport reports success and the JSON
                // code field is "00"; any other code shows the failure toast.
                HttpServicesImp.getInstance().createCabRideNew(mECabOrderBean, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        Debuglog.i("@@##", "crate Rite-->"+result);
                        if (success){
                            try {
                                JSONObject mJsonObject=new JSONObject(result);
                                String code=mJsonObject.optString("code");
                                if (code.equals("00")){
                                    // The caller's callback runs before the bean is updated with
                                    // the server's order id and rate, and receives only the raw
                                    // result string.
                                    if (callBack !=null){
                                        callBack.onSuccess(result,true);
                                    }
                                    // optLong and optString do not throw on a missing key: a reply
                                    // without orderId gives 0 and one without rate gives an empty
                                    // string, which then go into the bean.
                                    long orderId = mJsonObject.optLong("orderId");
                                    mECabOrderBean.setOid(orderId);
                                    String newRate = mJsonObject.optString("rate");
                                    mECabOrderBean.setFareAmount(newRate);
                                    mECabOrderBean.setCurrency("CNY");
                                    // The updated bean, with server id, server rate and currency,
                                    // is handed to ECabPayActivity, which continues the ride flow
                                    // from there.
                                    Intent i = new Intent(context, ECabPayActivity.class);
                                    i.putExtra("eCabOrderBean", mECabOrderBean);
                                    context.startActivity(i);
                                }else {
                                    Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
                            }
                        }
                        // When success is false, this is the only step taken: no toast is shown
                        // and callBack is not called.
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
                        DialogShowLogic.dimissDialog();
                    }
                });
            }
        });



    }

    /**
     * Like submitOrder, but sends the OrderBean itself through
     * PaymentLogic.passengerPayForCreateOrder instead of building an ECab order. It changes the
     * bean from setView in place: its message and coordinates are rewritten before sending. There
     * is no rate check here.
     */
    public static void submitOrderOld(final Context context, final TakeTaxiRouteSetView setView, int listPosition, final int appTaxiType, final HttpServicesImp.HttpRequestCallBack callBack) {
        final OrderBean bean = setView.getOrderBean();
        String depAddressStr = CTopWnd.GetAddressFromDBstr(bean.getDepAdd());
        String destAddressStr = CTopWnd.GetAddressFromDBstr(bean.getDesAdd());
        if(TextUtils.isEmpty(depAddressStr)
                || TextUtils.isEmpty(destAddressStr)){
            Tools.showToast(R.string.sAlertSubmitOrderFail);
            DialogShowLogic.dimissDialog();
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint startPoint = CTopWnd.GetDeparturePt();
                MPoint destPoint = CTopWnd.GetDestinationPt();
                LatLngPoint latLngPointStart = MathLib.Mercat2LatLon(startPoint);
                LatLngPoint latLngPointDest = MathLib.Mercat2LatLon(destPoint);

                // Example: with appTaxiType 5 and message "Gate B" the sent message becomes "Car
                // driver order Gate B"; with type 11 it is left as it was. Java string
                // concatenation turns a null message into the text "null" after the prefix.
                if(appTaxiType != 11) {
                    String message = bean.getMessage();
                    bean.setMessage("Car driver order " + message);
                }
                // X receives longitude and Y latitude, so after this the bean carries geographic
                // coordinates instead of map units.
                bean.setDepX(latLngPointStart.dlng);
                bean.setDepY(latLngPointStart.dlat);
                bean.setDesX(latLngPointDest.dlng);
                bean.setDesY(latLngPointDest.dlat);

                PaymentLogic.passengerPayForCreateOrder(context, bean, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean success) {
                        // callBack is called only when the payment step reports success; the
                        // unsuccessful and failure paths only dismiss the dialog, with no toast.
                        if (success && callBack != null)
                            callBack.onSuccess(result, true);
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        DialogShowLogic.dimissDialog();
                    }
                });
            }
        });

    }

    /**
     * Taking an order is done entirely by PaymentLogic.driverPayForTakeOrder; this wrapper reports
     * success to callBack and dismisses the dialog on every path, with no toast on failure.
     */
    public static void driverTakeOrder(Context context, OrderBean orderBean, int feeSale, final HttpServicesImp.HttpRequestCallBack callBack) {
        PaymentLogic.driverPayForTakeOrder(context, orderBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success && callBack!=null)
                    callBack.onSuccess(result,true);
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Results reach the caller only through listenler, after the request returns: a parsed list on
     * success and null on an unsuccessful reply or a network failure. It does not show the
     * progress dialog itself but dismisses it, so the caller is expected to have shown it.
     */
    public static List<OrderBean> getPassengerOrderList(Context context, long userId, int uistate, int startIndex, final OrderListListener listenler) {

        final List<OrderBean> mDatas = new LinkedList<>();
        HttpServicesImp.getInstance().getMyOrderList(userId, uistate, startIndex, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    // Clears the SettingUtil request flag under key 100 before handing over the
                    // list, as the driver variant also does.
                    SettingUtil.getInstance().setIsReq(100, false);
                    // The listed beans already carry UI state codes, because getOrders converts
                    // each one.
                    List<OrderBean> bsOrders = getOrders(result);
                    if (listenler != null) {
                        listenler.getOrderList(bsOrders);
                    }
                } else {
                    if (listenler != null) {
                        listenler.getOrderList(null);
                    }
                }

                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The listener sees null both here and on an unsuccessful reply, so it cannot tell
                // a network error from a rejected request; only this path shows the list-failure
                // toast.
                if (listenler != null) {
                    listenler.getOrderList(null);
                }
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertGetListFail);
            }
        });
        return mDatas;

    }

    /**
     * Shows the progress dialog itself and dismisses it on every path. Unlike the passenger list,
     * the listener is called only on success, never with null. Note that getTakenOrderList takes
     * the start position before the UI state.
     */
    public static void getDriverOrderList(Context context, long userId, final int uiState, int startPosition, final OrderListListener listener) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        HttpServicesImp.getInstance().getTakenOrderList(userId, startPosition, uiState, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    SettingUtil.getInstance().setIsReq(100, false);
                    List<OrderBean> orderBeen = getOrders(result);
                    if (listener != null) {
                        listener.getOrderList(orderBeen);
                    }
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertGetListFail);
            }
        });
    }

    /**
     * Fills the caller's own list and adapter: on success mDatas is cleared and refilled with the
     * server list and the adapter is told to redraw. The returned list is empty when returned and
     * is filled only later, when the reply arrives, so it must not be read right away.
     */
    public static List<OrderBean> getDriverOrderList(Context context, PassengerOrderAdapter mAdapter, List<OrderBean> mDatas, long userId, int startPosition, final int uiState) {

        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        final List<OrderBean> mLocalList = new LinkedList<>();
        HttpServicesImp.getInstance().getTakenOrderList(userId, startPosition, uiState, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    List<OrderBean> serverList = getOrders(result);
                    TaxiOperDb.getInstance();
                    mLocalList.addAll(serverList);
                    // Clearing first replaces the page instead of appending to it, so the adapter
                    // always shows just the latest server list.
                    mDatas.clear();
                    mDatas.addAll(serverList);
                    mAdapter.notifyDataSetChanged();
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
            }
        });
        return mLocalList;

    }

    /**
     * The listener gets the parsed list on success or null otherwise; the two failure kinds show
     * different toasts, one for a rejected request and one for a network error.
     */
    public static void getAroundOrder(Context context, long userId, double lng, double lat, int typeCar, final AroundOrderListener listener) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        HttpServicesImp.getInstance().getOrderAround(userId, lng, lat, typeCar, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    // Around-order beans are passed on without the UI state conversion that
                    // getOrders applies.
                    List<AroundOrderBean> list = getAroundOrders(result);
                    if (listener != null) {
                        listener.getAroundOrderList(list);
                    }
                } else {
                    if (listener != null) {
                        listener.getAroundOrderList(null);
                    }
                    Tools.showToast(R.string.sAlertGetAroundOrderFail);
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (listener != null) {
                    listener.getAroundOrderList(null);
                }
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Reports arrival at the destination for the order's toUserId, sending the server code that
     * matches UI state 30. On success the local copy moves to UI state 30 in memory and in
     * TaxiOperDb, ReadyPayActivity opens with the bean, and context, which must be an Activity, is
     * finished.
     */
    public static void arrivedDes(final Context context, final OrderBean orderBean) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        long myUserId = orderBean.getToUserId();
        HttpServicesImp.getInstance().arriveDestination(myUserId, orderBean.getOrderId(), Tools.getOrderServerState(30), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    // The state is set before the database update so the stored row carries the
                    // new state.
                    orderBean.setState(30);
                    TaxiOperDb.getInstance().updateOrderState(orderBean);
                    String strMessage = orderBean.getMessage();
                    if (strMessage != null && strMessage.startsWith("Car driver order ")) {

                    }
                    Intent i = new Intent(context, ReadyPayActivity.class);
                    i.putExtra("orderBean", orderBean);
                    context.startActivity(i);
                    Activity activity = (Activity) context;
                    activity.finish();
                } else {
                    Tools.showToast(R.string.sAlertOperateFail);
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Sends the driver's price. It does not show the progress dialog but dismisses it on both
     * outcomes. On success the bean is moved to UI state 60 in memory only, with no TaxiOperDb
     * write, and both beans go to OrderDetailActivity with pageCode 4 before context, which must
     * be an Activity, is finished.
     */
    public static void driverSendPrice(final Context context, final PaymentBean paymentBean, final OrderBean orderBean) {
        HttpServicesImp.getInstance().sendOrderPrice(paymentBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    DialogShowLogic.dimissDialog();
                    orderBean.setState(60);
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailActivity.class);
                    intent.putExtra("pageCode", 4);
                    intent.putExtra("orderBean", orderBean);
                    intent.putExtra("paymentBean", paymentBean);
                    context.startActivity(intent);
                    Activity activity = (Activity) context;
                    activity.finish();
                } else {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertOperateFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * First of two chained requests. paymentBean gets the server code for UI state 61 and is sent
     * to startPayOrder; on success it is set to the code for 62 and passengerEndPay sends it. The
     * progress dialog stays up across both requests and is dismissed by the second, or here on
     * failure.
     */
    public static void passengerStartPay(final Context context, final PaymentBean paymentBean, final OrderBean orderBean, final DefaultPaymentModeBean payBean) {
        paymentBean.setState(Tools.getOrderServerState(61));
        HttpServicesImp.getInstance().startPayOrder(paymentBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (!success) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertOperateFail);
                    return;
                }
                paymentBean.setState(Tools.getOrderServerState(62));
                // Chaining here means the end-pay request is sent only after the start-pay request
                // is accepted.
                OrderLogic.passengerEndPay(context, paymentBean, orderBean, payBean);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Confirms payment on the server. On success it notifies PaymentLogic listeners with the order
     * id, moves both beans to state 62, stores the order, writes a local expenditure bill, updates
     * the stored default payment and, for style 1, the balance. It then opens OrderDetailActivity
     * with pageCode 2 and finishes context, which must be an Activity.
     */
    public static void passengerEndPay(final Context context, final PaymentBean paymentBean, final OrderBean orderBean, final DefaultPaymentModeBean payBean) {
        HttpServicesImp.getInstance().succeedPayOrderTemp(paymentBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    PaymentLogic.notifyChange(orderBean.getOrderId());
                    // paymentBean takes the server code for 62 while orderBean takes the UI code
                    // 62; the two fields use different code systems.
                    paymentBean.setState(Tools.getOrderServerState(62));
                    orderBean.setState(62);
                    TaxiOperDb.getInstance().updateOrder(orderBean);

                    //添加账单本地
                    List<DriverIncomeBean> mBillDatas = new LinkedList<>();
                    // The local bill records the payment's price at the current time for the
                    // signed-in user, while the balance update below uses the order's price.
                    DriverIncomeBean billInfoBean = new DriverIncomeBean();
                    billInfoBean.setType(DriverIncomeBean.STYLE_EXPENDITURE);
                    billInfoBean.setUserId(SettingUtil.getInstance().getUserId());
                    billInfoBean.setCreateTime(System.currentTimeMillis());
                    billInfoBean.setValue(paymentBean.getPrice());
                    mBillDatas.add(billInfoBean);
                    BillOperDb.getInstance().insertBillInfoByUserId(mBillDatas);

                    //更新本地默认支付项
                    if (payBean != null) {
                        // Stores the chosen payment mode as the new default; with style 1 it also
                        // calls upDateBalance for the signed-in user with the order price and a
                        // third argument of 0.
                        PaymentOperDb.getInstance().updateDefualtPayment(payBean);
                        if (payBean.getStyle() == 1) {
                            PaymentOperDb.getInstance().upDateBalance(SettingUtil.getInstance().getUserId(), orderBean.getPrice(), 0);
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailActivity.class);
                    intent.putExtra("orderBean", orderBean);
                    intent.putExtra("pageCode", 2);
                    context.startActivity(intent);
                    DialogShowLogic.dimissDialog();
                    Activity activity = (Activity) context;
                    activity.finish();
                } else {
                    Tools.showToast(R.string.sAlertOperateFail);
                }

                // Dismisses the dialog on the unsuccessful path too, where the toast is the only
                // other effect.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }
    /**
     * Sends an ECab ride rating for the ride's driver and reference, from the signed-in user;
     * callBack is passed straight through, and no dialog is shown or dismissed here.
     */
    public static void addECabOrderComment(final Context context,  final ECabOrderBean orderBean, int score, String content, HttpServicesImp.HttpRequestCallBack callBack){
        long userId = SettingUtil.getInstance().getUserId();
        HttpServicesImp.getInstance().orderEcabComment(orderBean.getDriverId(),userId, orderBean.getRideReference(),score,content,callBack);
    }
    /**
     * Sends the rating with toUserId first and fromUserId second, whichever side is signed in.
     */
    public static void addOrderComment(final Context context, final OrderBean orderBean, int score, String content) {

        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        HttpServicesImp.getInstance().orderComment(orderBean.getToUserId(), orderBean.getFromUserId(), orderBean.getOrderId(), score, content, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    // On success the order moves to UI state 71. It is then deleted and saved
                    // again, so the saved bean, state 71 included, replaces whatever row delOrder
                    // removed. Finally ActivityUtils.clearAllExcepterSynoria is called.
                    orderBean.setState(71);
                    TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
                    TaxiOperDb.getInstance().saveOrder(orderBean);
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertEvaluateSuccess);
                    ActivityUtils.clearAllExcepterSynoria();
                } else {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertOperateFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Records a cash payment. On success PaymentLogic listeners get the order id, and
     * OrderDetailActivity opens with the order, the extra cash set to true and pageCode 4, before
     * context, which must be an Activity, is finished. A network failure only dismisses the
     * dialog, without a toast.
     */
    public static void payByCrash(final Context context, PaymentBean payBean, final OrderBean orderBean) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        HttpServicesImp.getInstance().payByCash(payBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    PaymentLogic.notifyChange(orderBean.getOrderId());
                    DialogShowLogic.dimissDialog();
                    Intent intent = new Intent();
                    intent.putExtra("orderBean", orderBean);
                    intent.setClass(context, OrderDetailActivity.class);
                    intent.putExtra("cash", true);
                    intent.putExtra("pageCode", 4);
                    context.startActivity(intent);
                    Activity activity = (Activity) context;
                    activity.finish();
                } else {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertOperateFail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Loads the rating for this order between its from and to users, stores it in TaxiOperDb and
     * writes its text and grade into the given views. The reply must hold at least one rating:
     * get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public static void getOrderComment(final Context context, final OrderBean orderBean, final TextView tvContent, final RatingBar ratingBar) {
        long orderid = orderBean.getOrderId();
        long fromUserId = orderBean.getFromUserId();
        long toUserId = orderBean.getToUserId();

        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        HttpServicesImp.getInstance().getOrderComment(orderid, fromUserId, toUserId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    List<EvaBean> evaBeans = getEvaList(result);
                    // Only the first rating in the reply is used; any further entries are ignored.
                    EvaBean evaBean = evaBeans.get(0);
                    TaxiOperDb.getInstance().saveOrderEva(evaBean);
                    tvContent.setText("");
                    tvContent.setText(evaBean.getContent());
                    ratingBar.setRating(evaBean.getGrade());
                }
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Returns the root list of the parsed reply as it is; it is null when the reply has no root
     * field.
     */
    public static List<EvaBean> getEvaList(String result){
        Gson gson=new Gson();
        EvaJson mEvaJson=gson.fromJson(result,EvaJson.class);
        return mEvaJson.getRoot();
    }

    /**
     * Turns an around-order offer into an OrderBean for the driver toId who takes it. The offer's
     * userId becomes fromUserId, so fromUserId is the passenger and toUserId the driver. The state
     * starts at UI code 2, which showOrderState shows to a passenger as waiting for a response.
     */
    public static OrderBean changeDriBean2OrderBean(AroundOrderBean orderBean, long toId) {
        OrderBean newOrderBean = new OrderBean();
        newOrderBean.setDesAdd(orderBean.getDesAdd());
        newOrderBean.setDepAdd(orderBean.getDepAdd());
        newOrderBean.setDesX(orderBean.getDesX());
        newOrderBean.setDesY(orderBean.getDesY());
        newOrderBean.setDepX(orderBean.getDepX());
        newOrderBean.setDepY(orderBean.getDepY());
        newOrderBean.setOrderId(orderBean.getOrderId());
        newOrderBean.setOrderType(orderBean.getOrderType());
        newOrderBean.setTime(orderBean.getTime());
        newOrderBean.setFromUserId(orderBean.getUserId());
        newOrderBean.setToUserId(toId);
        newOrderBean.setState(2);
        // The count is copied from getPassengeNum, as the getter is named on AroundOrderBean.
        newOrderBean.setPassengerNum(orderBean.getPassengeNum());

        return newOrderBean;
    }


    /**
     * Fetches an order for the signed-in passenger after a push arrives and chooses the screen by
     * action. action must not be null. The parsed state is passed on as the server sent it,
     * without the getOrderUIState conversion that getOrderBeanByOrderId applies, and no dialog is
     * dismissed.
     */
    public static void passGetOrderInfoByPush(final Context context, final String action, final long orderId) {
        long myid = SettingUtil.getInstance().getUserId();

        HttpServicesImp.getInstance().passGetOrderInfo(myid, orderId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean success) {
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONObject userOrderObj = obj.getJSONObject("userOrder");
                        // A reply without userOrder makes getJSONObject throw JSONException,
                        // which the catch below handles.
                        OrderBean orderBean = new Gson().fromJson(userOrderObj.toString(), OrderBean.class);
                        // For the trip-price push, ReadyPayActivity opens over the current screen
                        // without finishing it.
                        if (action.equals("push.action.driver.input.trip.price")) {
                            Intent i = new Intent(context, ReadyPayActivity.class);
                            i.putExtra("orderBean", orderBean);
                            context.startActivity(i);
                        } else {
                            // For any other action, context, which must be an Activity, is
                            // finished before ReceiveOrderInfoActivity is started from the same
                            // context.
                            Activity activity = (Activity) context;
                            activity.finish();
                            Intent i = new Intent(context, ReceiveOrderInfoActivity.class);
                            i.putExtra("orderBean", orderBean);
                            context.startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures are ignored: no toast, no navigation.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * The signed-in role chooses both the endpoint and the JSON key: driverGetOrderInfo with
     * driverOrder for the driver UI, passGetOrderInfo with userOrder otherwise. On success the
     * state is converted to its UI code and the listener receives the bean. An unsuccessful reply,
     * a parse error or a network failure gives the listener nothing and only dismisses the dialog.
     */
    public static void getOrderBeanByOrderId(Context context, long userId, long orderId, final OrderBeanListener orderBeanListener) {
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        if (isDriverUI) {
            HttpServicesImp.getInstance().driverGetOrderInfo(userId, orderId, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean success) {
                    if (success) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONObject userOrderObj = obj.getJSONObject("driverOrder");
                            OrderBean orderBean = new Gson().fromJson(userOrderObj.toString(), OrderBean.class);
                            int state = Tools.getOrderUIState(orderBean.getState());
                            orderBean.setState(state);
                            if (orderBeanListener != null) {
                                orderBeanListener.setOrderBean(orderBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });
        } else {
            HttpServicesImp.getInstance().passGetOrderInfo(userId, orderId, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean success) {

                    if (success) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            JSONObject userOrderObj = obj.getJSONObject("userOrder");
                            OrderBean orderBean = new Gson().fromJson(userOrderObj.toString(), OrderBean.class);
                            int state = Tools.getOrderUIState(orderBean.getState());
                            orderBean.setState(state);
                            if (orderBeanListener != null) {
                                orderBeanListener.setOrderBean(orderBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });
        }
    }

    /**
     * Reads stored finished orders for the signed-in user, matched on the column for their role.
     * Example: a driver with id 42 queries getFinishedOrders(42, "toUserId"), and a passenger with
     * the same id uses "fromUserId".
     */
    public static List<OrderBean> getFinishedOrders() {
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        long userId = SettingUtil.getInstance().getUserId();
        String key = "fromUserId";
        if (isDriverUI) {
            key = "toUserId";
        }
        return TaxiOperDb.getInstance().getFinishedOrders(userId, key);
    }

    /**
     * Same role-to-column choice as getFinishedOrders, for orders not yet finished.
     */
    public static List<OrderBean> getUnFinishedOrders() {
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        long userId = SettingUtil.getInstance().getUserId();
        String key = "fromUserId";
        if (isDriverUI) {
            key = "toUserId";
        }
        return TaxiOperDb.getInstance().getUnFinishedOrders(userId, key);
    }

    // state is the UI order state code
    public static void showOrderState(Context context, TextView tvOrderState, int state) {
        // Each role has its own mapping. Codes not listed, and code 2 for a driver, leave the
        // TextView's current text in place, so a recycled list row can keep the text of an earlier
        // order. Example: 62 shows completed to a driver but the no-comment text to a passenger;
        // 60 and 61 show wait-for-pay to a driver and pending to a passenger; 71 shows completed
        // to both.
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        if (isDriverUI) {
            switch (state) {
                case 100:
                case 110:
                    tvOrderState.setText(context.getText(R.string.sCanceled));
                    break;
                case 2:
                    break;
                case 10:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 11:
                case 12:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 20:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 30:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 60:
                case 61:
                    tvOrderState.setText(context.getText(R.string.sWaitForPay));
                    break;
                case 62:
                    tvOrderState.setText(context.getText(R.string.sCompleted));
                    break;
                case 71:
                    tvOrderState.setText(context.getText(R.string.sCompleted));
                    break;
            }
        } else {
            switch (state) {
                case 100:
                case 110:
                    tvOrderState.setText(context.getText(R.string.sCanceled));
                    break;
                case 2:
                    tvOrderState.setText(context.getText(R.string.sWaitingForResponse));
                    break;
                case 10:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 11:
                case 12:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 20:
                case 30:
                    tvOrderState.setText(context.getText(R.string.sOnGoing));
                    break;
                case 60:
                case 61:
                    tvOrderState.setText(context.getText(R.string.sPending));
                    break;
                case 62:
                    tvOrderState.setText(context.getText(R.string.sNoComment));
                    break;
                case 71:
                    tvOrderState.setText(context.getText(R.string.sCompleted));
                    break;
            }
        }

    }

    /**
     * Collects the order ids in list order and asks the server about all of them in one
     * getOrderUpdateInfo request with the given state; the reply goes to callBack unchanged. An
     * empty list sends an empty id list.
     */
    public static void updateOrders(long userId, List<OrderBean> orderBeanList, int state, final HttpServicesImp.HttpRequestCallBack callBack) {
        List<Long> orderIdList = new LinkedList<>();
        for (int i = 0; i < orderBeanList.size(); i++) {
            OrderBean orderBean = orderBeanList.get(i);
            long orderId = orderBean.getOrderId();
            orderIdList.add(orderId);
        }
        HttpServicesImp.getInstance().getOrderUpdateInfo(userId, orderIdList, state, callBack);
    }

    /**
     * The first two arguments are ordered by role so the other party comes first: a driver sends
     * fromUserId, the passenger, before toUserId; a passenger sends toUserId, the driver, before
     * fromUserId. On success the toast is shown and context, which must be an Activity, is
     * finished. A network failure only dismisses the dialog.
     */
    public static void addOrderComplain(final Context context, OrderBean orderBean, String content) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        if (isDriverUI) {
            HttpServicesImp.getInstance().addOrderComplain(orderBean.getFromUserId(), orderBean.getToUserId(), orderBean.getOrderId(), content, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean success) {
                    DialogShowLogic.dimissDialog();
                    if (success) {
                        Activity activity = (Activity) context;
                        Tools.showToast(R.string.sAlertComplainSuccess);
                        activity.finish();
                    } else {
                        Tools.showToast(R.string.sAlertComplainFail);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });
        } else {
            HttpServicesImp.getInstance().addOrderComplain(orderBean.getToUserId(), orderBean.getFromUserId(), orderBean.getOrderId(), content, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean success) {
                    DialogShowLogic.dimissDialog();
                    if (success) {
                        Activity activity = (Activity) context;
                        Tools.showToast(R.string.sAlertComplainSuccess);
                        activity.finish();
                    } else {
                        Tools.showToast(R.string.sAlertComplainFail);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DialogShowLogic.dimissDialog();
                }
            });
        }

    }

    public static void driverPickedUpPass(final Context context, final OrderBean orderBean, final Button btnPPass) {

    }

    /**
     * Asks for confirmation first; the cancel request is sent only when the positive button is
     * pressed. It uses the ride's user id and its oid as a string. On success context, which must
     * be an Activity, is finished, and the dialog is dismissed on every path.
     */
    public static void cancelECalOrder(final Context context, final ECabOrderBean mECabOrderBean) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.sAlertCancelOrNot)
                .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
                        HttpServicesImp.getInstance().cancelECabRide(mECabOrderBean.getUserId(), "" + mECabOrderBean.getOid(), new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean success) {
                                Debuglog.i("@@##", "cancelECabRide-->" + mECabOrderBean.getOrderID()+"-->onSuccess-->"+result);
                                if (success) {
                                    Tools.showToast(R.string.sAlertCancelSuccess);
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                } else {
                                    Tools.showToast(R.string.sAlertCancelFail);
                                }
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Debuglog.i("@@##", "cancelECabRide-->" + mECabOrderBean.getOrderID()+"-->onSuccess-->"+msg);
                                Tools.showToast(R.string.sAlertNetError);
                                DialogShowLogic.dimissDialog();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                    // Pressing No does nothing beyond the dialog closing itself on the button
                    // click.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Resets the map view. The compass image is turned back to zero at once on the caller's
     * thread, using the current map angle in degrees, and the map changes are queued on
     * zorroHandler. The angle is read before the queued work sets it to zero.
     */
    public static void backToDefault(final int posStyle, final float x, final float y, final boolean isChangeMapCenter, ImageView identifierImgvw) {
            final float selfRouteAngle = CTopWnd.GetAngle();
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(selfRouteAngle),identifierImgvw);
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The centre moves to (x, y) only when isChangeMapCenter is true; otherwise
                    // the current position is kept and only style, mode, scale, centre ratio and
                    // angle are reset.
                    if (isChangeMapCenter) {
                        CTopWnd.SetPosition(x, y);
                    }
                    CTopWnd.SetPosStyle(posStyle);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetLevel(6f);//默认比例尺
                    // Ratio 0.5 by 0.5 places the view centre in the middle of the screen.
                    CTopWnd.SetCenterRatio(0.5f, 0.5f);
                    CTopWnd.SetAngle(0f);
                    // Asks the top window to redraw after all the settings above are applied
                    // together.
                    SynoriaApplication.m_topWnd.requestJavaUpdate();
                }
            });


    }

    /**
     * Checks TaxiOperDb for stored orders of the other party in this order. For the driver UI that
     * is the passenger's id in the fromUserId column; otherwise it is the driver's id in the
     * toUserId column. Returns true when the lookup finds at least one row.
     */
    public static boolean isHaveOtherOrder(OrderBean orderBean) {
        List<OrderBean> otherBeanList = new LinkedList<>();
        boolean isDriverUI = SettingUtil.getInstance().isDriverUI();
        long userId = 0;
        String key = "";
        if (isDriverUI) {
            userId = orderBean.getFromUserId();
            key = "fromUserId";
        } else {
            userId = orderBean.getToUserId();
            key = "toUserId";
        }

        otherBeanList = TaxiOperDb.getInstance().getOrdersById(key, userId);
        return otherBeanList.size() != 0;
    }

    /**
     * Folds ECab status strings into three groups: the nine active statuses become ON_GOING,
     * FINISHED stays FINISHED, and the four no-show, abort and cancel statuses become CANCELED.
     * Any other value is returned unchanged. Example: "ONBOARD" gives "ON_GOING", "NOSHOW" gives
     * "CANCELED", "DRAFT" gives "DRAFT". status must not be null.
     */
    public static String getECabOrderState(String status) {
        String state = status;
        if (status.equals("ASSIGNED")
                || status.equals("VALIDATED")
                || status.equals("PENDING")
                || status.equals("SEARCHING")
                || status.equals("IMMINENT")
                || status.equals("APPROACHING")
                || status.equals("REGISTERED")
                || status.equals("ARRIVED")
                || status.equals("ONBOARD")) {
            state = "ON_GOING";

        } else if (status.equals("FINISHED")) {
            state = "FINISHED";
        } else if (status.equals("NOSHOW")
                || status.equals("ABORTED")
                || status.equals("NOTSERVED")
                || status.equals("CUSTOMERCANCELLED")) {
            state = "CANCELED";
        }
        return state;
    }
}
