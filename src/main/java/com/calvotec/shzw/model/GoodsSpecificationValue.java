package com.calvotec.shzw.model;

/**
 * One value of a specification, e.g. a colour.
 */
public class GoodsSpecificationValue {

	/**
	 * id identifies the value; name is the text shown to the user.
	 */
	public String id;
	public String name;
}
