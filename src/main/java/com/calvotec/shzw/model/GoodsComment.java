package com.calvotec.shzw.model;

/**
 * A comment on a goods.
 */
public class GoodsComment {

	/**
	 * Both fields are strings as received.
	 */
	public String author;
	public String content;
}
