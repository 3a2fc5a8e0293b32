/*
 * Response wrapper whose data field holds one GoodsData.
 */
package com.calvotec.shzw.model;

public class GoodsBean extends BaseBean {

	public GoodsData data;

	public GoodsData getData() {
		return data;
	}

	public void setData(GoodsData data) {
		this.data = data;
	}

}
