/*
 * Response wrapper whose data field holds the cart's CartListData.
 */
package com.calvotec.shzw.model;

public class CartListBean extends BaseBean {

	public CartListData data;

	public CartListData getData() {
		return data;
	}

	public void setData(CartListData data) {
		this.data = data;
	}

}
