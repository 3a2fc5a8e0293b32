package com.calvotec.shzw.model;

/**
 * A hot goods of the home page.
 */
public class HomeData_Goods {

	public String goods_id;
	public String goods_name;
	public String goods_thumb;
	/**
	 * shop_price is a string as received.
	 */
	public String shop_price;
}
