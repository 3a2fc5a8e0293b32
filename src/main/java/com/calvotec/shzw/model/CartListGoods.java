package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * One cart line; the last four flags are kept locally by the cart screens.
 */
public class CartListGoods {

	public String rec_id;
	public String goods_id;
	public String goods_name;
	public String goods_price;
	public String market_price;
	public String goods_number;
	public int store;
	public String kuwei;
	public Picture img;
	public ArrayList<GoodsSpecificationValue> goods_attr;

	/**
	 * These are not in the answer and start false on each parse, so local choices go when the cart
	 * is reloaded.
	 */
	public boolean isFirst;
	public boolean goods_isChecked;
	public boolean kuwei_isChecked;
	public boolean isChange;
}
