/*
 * Groups the goods of an order under one kuwei, with that kuwei's shipping fee as a string and a
 * list of included items. It is Serializable, and its fields are not transient, so serializing an
 * OrderData carries these groups along.
 */
package com.calvotec.shzw.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderGoods implements Serializable {

	public ArrayList<OrderGoodsIncludes> includes;

	public String kuwei_shipping_fee;

	public String kuwei;

	public ArrayList<OrderGoodsIncludes> getIncludes() {
		return includes;
	}

	public void setIncludes(ArrayList<OrderGoodsIncludes> includes) {
		this.includes = includes;
	}

	public String getKuwei() {
		return kuwei;
	}

	public void setKuwei(String kuwei) {
		this.kuwei = kuwei;
	}

	public String getKuwei_shipping_fee() {
		return kuwei_shipping_fee;
	}

	public void setKuwei_shipping_fee(String kuwei_shipping_fee) {
		this.kuwei_shipping_fee = kuwei_shipping_fee;
	}

}
