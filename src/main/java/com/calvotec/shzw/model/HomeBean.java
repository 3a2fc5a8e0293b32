package com.calvotec.shzw.model;

/**
 * Response wrapper carrying the home page in data.
 */
public class HomeBean extends BaseBean {

	/**
	 * The whole home page arrives in this single data block.
	 */
	public HomeData data;
}
