/*
 * Response wrapper whose data field holds one ShippingData.
 */
package com.calvotec.shzw.model;

public class ShippingBean extends BaseBean {

	public ShippingData data;

	public ShippingData getData() {
		return data;
	}

	public void setData(ShippingData data) {
		this.data = data;
	}

}
