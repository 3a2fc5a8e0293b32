package com.calvotec.shzw.model;

/**
 * One goods of a home floor.
 */
public class HomeData_Floors_Include {

	/**
	 * goods_id keys the goods; title and image make its tile.
	 */
	public String goods_id;
	public String title;
	public String image;
}
