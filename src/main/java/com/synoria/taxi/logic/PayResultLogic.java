package com.synoria.taxi.logic;

import com.synoria.utils.PayUtils;

/**
 * Where a running payment reports to: back is the caller's callback (set by PayUtils.pay) that the
 * Alipay, WeChat and PayPal result handlers call, and order is the trade id of the WeChat payment
 * being made, which the WeChat result screen queries.
 */
public class PayResultLogic {
    public static PayUtils.PayCallBack back;
    public static long order;
}
