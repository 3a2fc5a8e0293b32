package com.calvotec.shzw.model;

/**
 * A collected goods; rec_id identifies the collection entry.
 */
public class CollectData {

	/**
	 * There are two ids: rec_id for the collection entry and goods_id for the goods.
	 */
	public String rec_id;
	public String goods_id;
	public String name;
	public String shop_price;
	public Picture img;
}
