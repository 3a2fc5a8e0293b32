/*
 * Response wrapper whose data field holds an OrderDetailData, which pairs an order with its
 * address.
 */
package com.calvotec.shzw.model;

public class OrderDetailBean extends BaseBean {

	public OrderDetailData data;

	public OrderDetailData getData() {
		return data;
	}

	public void setData(OrderDetailData data) {
		this.data = data;
	}

}
