package com.calvotec.shzw.model;

/**
 * A second-level category with its image URL.
 */
public class CategorySecond {

	/**
	 * id is kept as the string received.
	 */
	public String id;
	public String name;
	public String image;
}
