/*
 * Pairs a kuwei_name with a store_num; both are strings, so any numeric use of store_num needs
 * parsing.
 */
package com.calvotec.shzw.model;

public class GoodsKuwei {
	public String kuwei_name;
	public String store_num;

	public String getKuwei_name() {
		return kuwei_name;
	}

	public void setKuwei_name(String kuwei_name) {
		this.kuwei_name = kuwei_name;
	}

	public String getStore_num() {
		return store_num;
	}

	public void setStore_num(String store_num) {
		this.store_num = store_num;
	}

}
