/*
 * Holds one order's identifiers, money values, payment options and goods grouped by kuwei. It
 * implements Serializable without declaring a serialVersionUID, so Java computes one from the
 * class shape, and it changes whenever fields are added or removed. Every field also has a getter
 * and setter that read or assign it directly.
 */
package com.calvotec.shzw.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderData implements Serializable {

	public String order_id;

	public ArrayList<Payment> payment;

	/**
	 * goods_amount, all_goods_money and surplus are kept as strings, as is formated_shipping_fee,
	 * so callers show or parse them and no totals are computed here.
	 */
	public String goods_amount;

	public String all_goods_money;

	public ArrayList<OrderGoods> goods_list;

	public String surplus;

	/**
	 * total_fee and user_surplus are boxed Float, so they are null when absent, while is_cancel
	 * and order_type default to 0.
	 */
	public Float total_fee;

	/**
	 * is_cancel and order_type are int codes that the shown code stores without interpreting their
	 * values.
	 */
	public int is_cancel;

	public String order_sn;

	public int order_type;

	public String order_time;

	public String formated_shipping_fee;

	public Float user_surplus;

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public Float getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(Float total_fee) {
		this.total_fee = total_fee;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getFormated_shipping_fee() {
		return formated_shipping_fee;
	}

	public void setFormated_shipping_fee(String formated_shipping_fee) {
		this.formated_shipping_fee = formated_shipping_fee;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public ArrayList<Payment> getPayment() {
		return payment;
	}

	public void setPayment(ArrayList<Payment> payment) {
		this.payment = payment;
	}

	public ArrayList<OrderGoods> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<OrderGoods> goods_list) {
		this.goods_list = goods_list;
	}

	public String getAll_goods_money() {
		return all_goods_money;
	}

	public void setAll_goods_money(String all_goods_money) {
		this.all_goods_money = all_goods_money;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public int getIs_cancel() {
		return is_cancel;
	}

	public void setIs_cancel(int is_cancel) {
		this.is_cancel = is_cancel;
	}

	public Float getUser_surplus() {
		return user_surplus;
	}

	public void setUser_surplus(Float user_surplus) {
		this.user_surplus = user_surplus;
	}

}
