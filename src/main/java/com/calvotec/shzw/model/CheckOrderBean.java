/*
 * Response wrapper whose data field holds the checkout CheckOrderData.
 */
package com.calvotec.shzw.model;

public class CheckOrderBean extends BaseBean {

	public CheckOrderData data;

	public CheckOrderData getData() {
		return data;
	}

	public void setData(CheckOrderData data) {
		this.data = data;
	}
}
