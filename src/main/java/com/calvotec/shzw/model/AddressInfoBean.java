/*
 * Response wrapper that adds one Address in data to whatever BaseBean holds.
 */
package com.calvotec.shzw.model;

public class AddressInfoBean extends BaseBean {

	public Address data;

	public Address getData() {
		return data;
	}

	public void setData(Address data) {
		this.data = data;
	}

}
