/*
 * Holds a single rec_id string with a plain getter and setter.
 */
package com.calvotec.shzw.model;

public class GoodsCollect {
	public String rec_id;

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

}
