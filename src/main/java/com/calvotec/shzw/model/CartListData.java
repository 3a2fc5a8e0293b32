/*
 * Wraps the cart's goods_list of CartListGoods; the getter and setter hand over the list itself,
 * so there is no copy.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class CartListData {

	public ArrayList<CartListGoods> goods_list;

	public ArrayList<CartListGoods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<CartListGoods> goods_list) {
		this.goods_list = goods_list;
	}
}
