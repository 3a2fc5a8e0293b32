/*
 * Holds one pay_online string with a plain getter and setter.
 */
package com.calvotec.shzw.model;

public class PaymentData {

	/**
	 * pay_online : 可以立即支付的在线支付
	 */
	public String pay_online;

	public String getPay_online() {
		return pay_online;
	}

	public void setPay_online(String pay_online) {
		this.pay_online = pay_online;
	}

}
