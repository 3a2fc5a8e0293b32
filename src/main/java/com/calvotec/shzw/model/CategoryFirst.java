package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * A first-level category with its children.
 */
public class CategoryFirst {

	public String name;
	/**
	 * The second-level categories; each carries an image URL.
	 */
	public ArrayList<CategorySecond> children;
}
