/*
 * Holds a static registry of payment listeners and runs two order flows. In the driver flow, a
 * take-order request goes out first, and only if it succeeds is a pay request sent; the order is
 * then stored with state 12 and a one-unit expenditure bill is recorded. In the passenger flow, an
 * order is submitted, saved with its server id, and ReceiveOrderInfoActivity is opened. Both flows
 * show a non-cancellable progress dialog before the request and dismiss it on each success, error
 * and network-failure path, mapping server return codes to toast messages.
 */
package com.synoria.taxi.logic;

import android.content.Context;
import android.content.Intent;

import com.synoria.db.BillOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogic {

    /**
     * A shared static list: listeners stay registered, and referenced, until removed, and adding
     * the same listener twice makes it fire twice.
     */
    private static List<PaymentListener> paymentListeners = new ArrayList<PaymentListener>();

    public interface PaymentListener {
        void onPaySuccess(Object data);
    }

    public static void addPaymentListener(PaymentListener listener) {
        paymentListeners.add(listener);
    }

    public static void removePaymentListener(PaymentListener listener) {
        // Removes only the first occurrence of a listener that was added more than once.
        paymentListeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners from inside onPaySuccess, because the list is
     * iterated directly while they run.
     */
    public static void notifyChange(Object data) {
        if (paymentListeners.size() > 0) {
            for (PaymentListener listener : paymentListeners)
                listener.onPaySuccess(data);
        }
    }

    /**
     * Two chained requests, both of which must succeed. The first marks the order taken for the
     * order's toUserId with server state 10. The second pays for it as the current user with
     * server state 12.
     */
    public static void driverPayForTakeOrder(Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callback) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);
        HttpServicesImp.getInstance().driverTakeOrder(orderBean.getToUserId(), orderBean.getOrderId(), Tools.getOrderServerState(10), new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String response, boolean success) {
                if (success) {
                    HttpServicesImp.getInstance().payForTakeOrder(SettingUtil.getInstance().getUserId(), orderBean.getOrderId(), Tools.getOrderServerState(12), new HttpServicesImp.HttpRequestCallBack() {

                        @Override
                        public void onSuccess(String response, boolean success) {
                            if (success) {
                                // The order is saved as state 12 before the caller's callback
                                // runs, so the callback already sees the stored state.
                                orderBean.setState(12);
                                TaxiOperDb.getInstance().saveOrder(orderBean);
                                if (callback != null)
                                    callback.onSuccess(response, true);
                                //生成一张支出的bill
                                List<DriverIncomeBean> driverIncomeBeans = new LinkedList<DriverIncomeBean>();
                                // The expenditure bill always has value 1.0 and is stamped with
                                // the current time and the current user.
                                DriverIncomeBean driverIncomeBean = new DriverIncomeBean();
                                driverIncomeBean.setType(DriverIncomeBean.STYLE_EXPENDITURE);
                                driverIncomeBean.setUserId(SettingUtil.getInstance().getUserId());
                                driverIncomeBean.setCreateTime(System.currentTimeMillis());
                                driverIncomeBean.setValue(1.0f);
                                driverIncomeBeans.add(driverIncomeBean);
                                BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);

                                //重新排入数据库
                                orderBean.setState(12);
                                // The row is deleted and saved again with state 12, so the stored
                                // order ends up as a single fresh entry.
                                TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
                                TaxiOperDb.getInstance().saveOrder(orderBean);
                                // The dialog stays up through the callback and the database writes
                                // and is closed only here.
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sAlertGetOrderSuccess);
                            } else {
                                DialogShowLogic.dimissDialog();
                                // For the pay step, 03 means no right, 96 means missed order, 04
                                // means canceled, and anything else means a generic failure.
                                String code = HttpServicesImp.getInstance().getServerRetCode(response);
                                if (code.equals("03"))
                                    Tools.showToast(R.string.sAlertNoRight);
                                else if (code.equals("96"))
                                    Tools.showToast(R.string.sAlertMissOrder);
                                else if (code.equals("04"))
                                    Tools.showToast(R.string.sAlertOrderCanceled);
                                else
                                    Tools.showToast(R.string.sAlertGetOrderFail);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A network failure on the pay step, after the take step succeeded,
                            // shows the send-failure toast, not the network-error toast.
                            Tools.showToast(R.string.sSendFail);
                            DialogShowLogic.dimissDialog();
                        }
                    });
                } else {
                    // For the take step, 03 means no right, 96 or 04 means missed order, 05 means
                    // canceled, and the default is the generic get-order failure.
                    String code = HttpServicesImp.getInstance().getServerRetCode(response);
                    int resId = R.string.sAlertGetOrderFail;
                    if (code.equals("03"))
                        resId = R.string.sAlertNoRight;
                    else if (code.equals("96") || code.equals("04"))
                        resId = R.string.sAlertMissOrder;
                    else if (code.equals("05"))
                        resId = R.string.sAlertOrderCanceled;

                    Tools.showToast(resId);
                    DialogShowLogic.dimissDialog();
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
     * Submits the order and, on success, stores it under the server-assigned id and opens the
     * order info screen. The context must be able to start an activity.
     */
    public static void passengerPayForCreateOrder(final Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callBack) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);
        HttpServicesImp.getInstance().submitOrder(orderBean, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String response, boolean success) {
                if (success) {
                    // The caller is told of success before the id is parsed, so the bean it sees
                    // does not yet hold the new order id.
                    if (callBack != null)
                        callBack.onSuccess(response, true);
                    try {
                        // optLong yields 0 when "id" is absent, so the order is then saved and
                        // shown with id 0. A reply that is not JSON skips saving and navigation.
                        long id = new JSONObject(response).optLong("id");
                        orderBean.setOrderId(id);
                        TaxiOperDb.getInstance().saveOrder(orderBean);
                        Intent intent = new Intent(context, ReceiveOrderInfoActivity.class);
                        intent.putExtra("orderBean", orderBean);
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String code = HttpServicesImp.getInstance().getServerRetCode(response);
                    int resId = R.string.sAlertSubmitOrderFail;
                    // Codes 08 and 09 choose the two retry messages about timing; any other code
                    // shows the generic submit failure.
                    if (code.equals("08")) resId = R.string.sAlertCloseTimeRetry;
                    else if (code.equals("09")) resId = R.string.sAlertFarTimeRetry;
                    Tools.showToast(resId);
                }
                // Dismissed after either branch, so the dialog closes whether the submit succeeded
                // or was rejected.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
            }
        });
    }
}
