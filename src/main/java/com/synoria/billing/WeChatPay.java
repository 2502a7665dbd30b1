/*
 * Asks the server for a prepay record for the order. On success it reads the sign, stores tradeId
 * in PayResultLogic.order, calls WxTools pay with the sign, and reports true. A JSON error or an
 * HTTP failure reports false. The callback's first argument is always an empty string.
 */
package com.synoria.billing;

import com.common.utils.tools.WxTools;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {


    public static void pay(NewOrderInfoBean orderBeen,final AlipayUtils.PayCallBack callBack){
        HttpServicesImp.getInstance().getPrepayId(orderBeen, new HttpServicesImp.HttpRequestCallBack(){
            @Override
            public void onSuccess(String response, boolean bBusinessSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String paySign = jsonObject.getString("sign");
                    // The values are discarded, but getString throws JSONException when a key is
                    // missing, so prepayid and code must be present or failure is reported.
                    jsonObject.getString("prepayid");
                    jsonObject.getString("code");
                    PayResultLogic.order = jsonObject.getLong("tradeId");
                    WxTools.getInstance(SynoriaApplication.getInstance()
                            , "YOUR_WECHAT_APP_ID").pay(paySign);
                    // True is reported as soon as pay returns, not when a payment result is known.
                    callBack.callback("",true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.callback("",false);
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                callBack.callback("",false);

            }
        });

    }

}
