package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Goods detail; prices are strings, rec_id is set when the user collected it.
 */
public class GoodsInfo {

	public String goods_name;
	public String shop_price;
	public String market_price;
	/**
	 * Prices stay strings; parse them before comparing shop_price with market_price.
	 */
	public String rec_id;
	public ArrayList<Picture> pictures;
	public ArrayList<GoodsSpecification> specification;
	public ArrayList<GoodsKuwei> kuwei;
}
