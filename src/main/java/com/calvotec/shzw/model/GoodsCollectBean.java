/*
 * Response wrapper whose data field holds one GoodsCollect record.
 */
package com.calvotec.shzw.model;

public class GoodsCollectBean extends BaseBean {

	public GoodsCollect data;

	public GoodsCollect getData() {
		return data;
	}

	public void setData(GoodsCollect data) {
		this.data = data;
	}

}
