package com.calvotec.shzw.model;

import java.io.Serializable;

/**
 * One goods of an order package; is_comment is 1 once commented.
 */
public class OrderGoodsIncludes implements Serializable {

	public String goods_id;
	public String name;
	public String formated_shop_price;
	public String goods_number;
	public Picture img;
	/**
	 * Serializable along with Picture. Any added field must be Serializable too, or writing it
	 * fails.
	 */
	public int is_comment;
}
