package com.calvotec.shzw.model;

/**
 * A goods of a search result.
 */
public class Product {

	public String goods_id;
	public String name;
	/**
	 * shop_price is a string as received.
	 */
	public String shop_price;
	public Picture img;
}
