/*
 * Holds the checkout summary: the goods list, the consignee and several values kept as strings or
 * numbers. Every field is public and also has a getter and setter that read or assign it directly,
 * so callers may use either path and see the same value.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class CheckOrderData {

	public ArrayList<CheckOrderGoods> goods_list;

	public Consignee consignee;

	public String allow_use_bonus;

	public String inv_content_list;

	public String inv_type_list;

	/**
	 * your_integral and order_max_integral are strings, so callers must parse them before doing
	 * any arithmetic.
	 */
	public String your_integral;

	/**
	 * user_surplus is a boxed Float, so it stays null when never set, while the int has_consignee
	 * defaults to 0.
	 */
	public Float user_surplus;

	public String order_max_integral;

	/**
	 * has_consignee is an int flag, and the shown code stores it without giving its values any
	 * meaning.
	 */
	public int has_consignee;

	public ArrayList<CheckOrderGoods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<CheckOrderGoods> goods_list) {
		this.goods_list = goods_list;
	}

	public Consignee getConsignee() {
		return consignee;
	}

	public void setConsignee(Consignee consignee) {
		this.consignee = consignee;
	}

	public String getAllow_use_bonus() {
		return allow_use_bonus;
	}

	public void setAllow_use_bonus(String allow_use_bonus) {
		this.allow_use_bonus = allow_use_bonus;
	}

	public String getInv_content_list() {
		return inv_content_list;
	}

	public void setInv_content_list(String inv_content_list) {
		this.inv_content_list = inv_content_list;
	}

	public String getInv_type_list() {
		return inv_type_list;
	}

	public void setInv_type_list(String inv_type_list) {
		this.inv_type_list = inv_type_list;
	}

	public String getYour_integral() {
		return your_integral;
	}

	public void setYour_integral(String your_integral) {
		this.your_integral = your_integral;
	}

	public Float getUser_surplus() {
		return user_surplus;
	}

	public void setUser_surplus(Float user_surplus) {
		this.user_surplus = user_surplus;
	}

	public String getOrder_max_integral() {
		return order_max_integral;
	}

	public void setOrder_max_integral(String order_max_integral) {
		this.order_max_integral = order_max_integral;
	}

	public int getHas_consignee() {
		return has_consignee;
	}

	public void setHas_consignee(int has_consignee) {
		this.has_consignee = has_consignee;
	}

}
