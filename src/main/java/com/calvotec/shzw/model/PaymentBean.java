package com.calvotec.shzw.model;

/**
 * Response wrapper carrying the pay_online page in data.
 */
public class PaymentBean extends BaseBean {

	/**
	 * Holds the payment choices offered for the order.
	 */
	public PaymentData data;
}
