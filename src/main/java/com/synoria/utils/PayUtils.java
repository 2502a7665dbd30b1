/*
 * Starts WeChat (type 4) or Alipay (type 3) payments and reports outcomes as numeric result codes,
 * and showTipByResult maps those codes to string resources. Both entry points check in the same
 * order: WeChat installed (for type 4 only), then network, then dispatch. Other payment types do
 * nothing once the checks pass. Results go to whatever callback is in the static
 * PayResultLogic.back when they arrive, so a newer pay call redirects results still pending from
 * an earlier one.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;

import com.common.utils.tools.WxTools;
import com.synoria.billing.AlipayUtils;
import com.synoria.billing.WXPayUtils;
import com.synoria.billing.WeChatPay;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.logic.PayResultLogic;
import com.login.R;

import java.util.Collections;

/**
 * description：支付工具类
 */
public class PayUtils {

    public interface PayCallBack {

        /**
         * @param payType 3.alipay 4.weChat
         * @param result 1.未安装wx 2.支付失败 3.支付成功 4.支付失败 5.取消支付 6.无网络
         */
        void payResult(int payType, int result);
    }

    public static void pay(final Context context, final int payType, NewOrderInfoBean orderInfo, final PayUtils.PayCallBack callBack) {

        // Stored before the checks, so early failures and the asynchronous payment callbacks all
        // use it.
        PayResultLogic.back = callBack;

        //weChat
        if (payType == 4 && !WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").isWXAppInstalled()) {
            // Code 1 is sent when WeChat is missing. This is checked before the network, so an
            // offline device without WeChat gets 1 rather than 6.
            PayResultLogic.back.payResult(payType, 1);
        }else if (!Tools.isNetworkConnected()) {
            PayResultLogic.back.payResult(payType, 6);
        } else if (payType == 4) {
            WeChatPay.pay(orderInfo, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String str, boolean isSuccess) {

                    // This callback forwards only failures, as code 4.
                    if (!isSuccess)
                        PayResultLogic.back.payResult(payType, 4);
                }
            });
        } else if (payType == 3) {
            AlipayUtils.pay(context, orderInfo, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String str, boolean isSuccess) {

                    // Success is code 3 and failure is code 4.
                    if (isSuccess)
                        PayResultLogic.back.payResult(payType, 3);
                    else
                        PayResultLogic.back.payResult(payType, 4);
                }
            });
        }
    }

    /**
     * Pays a shop order from the shop web pages: WeChat (4) asks the server for the prepay of the
     * order number and opens WeChat (the amount, in fen, is the server's); Alipay (3) pays the
     * amount (yuan) under the subject in Alipay. body: the order's description, may be empty.
     * Results reach the callback as in pay.
     */
    public static void shopPay(final Activity activity, final int payType, String subject, String orderNo,
                               String paymentAmount, String body, final PayUtils.PayCallBack callBack) {

        PayResultLogic.back = callBack;

        if (payType == 4 && !WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").isWXAppInstalled()) {
            PayResultLogic.back.payResult(payType, 1);
        } else if (!Tools.isNetworkConnected()) {
            PayResultLogic.back.payResult(payType, 6);
        } else if (payType == 4) {
            // The shop WeChat path initialises WXPayUtils and requests the prepay for the order
            // number as a one-element list. No result code is sent from here.
            WXPayUtils.init(activity);
            WXPayUtils.preWeixinPay(activity, Collections.singletonList(orderNo));
        } else if (payType == 3) {
            float totalFee;
            try {
                // An unparsable amount gives code 2 and no payment. For example, "12.50" parses to
                // 12.5.
                totalFee = Float.parseFloat(paymentAmount);
            } catch (NumberFormatException e) {
                PayResultLogic.back.payResult(payType, 2);
                return;
            }
            AlipayUtils.alipayNoService(activity, subject, totalFee, new AlipayUtils.PayCallBack() {
                @Override
                public void callback(String str, boolean isSuccess) {
                    PayResultLogic.back.payResult(payType, isSuccess ? 3 : 4);
                }
            });
        }
    }

    public static int showTipByResult(int result) {

        // Codes 2 and 4 share the failure text, and unknown codes return 0 instead of a resource
        // id.
        switch (result) {
            case 1:
                return R.string.sNoWechat;
            case 2:
            case 4:
                return R.string.sPaymentFail;
            case 3:
                return R.string.sPaymentSucceed;
            case 5:
                return R.string.sPaymentCancel;
            case 6:
                return R.string.sInternetClosed;
        }

        return 0;
    }
}
