/*
 * Describes one checkout line: its price and quantity as strings, a list of shipping options with
 * a shipping fee, a kuwei name and kid, and a list of CheckOrderProject entries. Getters return
 * the lists themselves, so changes made through them change this object.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class CheckOrderGoods {

	/**
	 * goods_price and goods_number are strings, so callers must parse them before doing
	 * arithmetic.
	 */
	public String goods_price;

	public String goods_number;

	public ArrayList<CheckOrderShipping> shipping_list;

	public String shipping_fee;

	public String kuwei_name;
	public String kid;
	// data local
	public int kuaidi_index = 0;

	public ArrayList<CheckOrderProject> projects;

	public ArrayList<CheckOrderShipping> getShipping_list() {
		return shipping_list;
	}

	public void setShipping_list(ArrayList<CheckOrderShipping> shipping_list) {
		this.shipping_list = shipping_list;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public String getKuwei_name() {
		return kuwei_name;
	}

	public void setKuwei_name(String kuwei_name) {
		this.kuwei_name = kuwei_name;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public ArrayList<CheckOrderProject> getProjects() {
		return projects;
	}

	public void setProjects(ArrayList<CheckOrderProject> projects) {
		this.projects = projects;
	}
}
