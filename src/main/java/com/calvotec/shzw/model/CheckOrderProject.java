package com.calvotec.shzw.model;

/**
 * One goods line of a checkout group.
 */
public class CheckOrderProject {

	public String goods_name;
	public String goods_thumb;
	/**
	 * Prices and count are strings; parse them before doing any arithmetic.
	 */
	public String goods_price;
	public String market_price;
	public String goods_number;
}
