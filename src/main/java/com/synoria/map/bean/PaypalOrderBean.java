package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A PayPal payment to verify with the server: order, payment id, amount and currency.
 */
public class PaypalOrderBean implements Serializable {

	private float amount;
	private int currency;
	private String orderNo;
	private String paymentId;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
}
