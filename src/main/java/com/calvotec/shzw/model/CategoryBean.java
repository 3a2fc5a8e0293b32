package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Response wrapper whose data is the first-level categories.
 */
public class CategoryBean extends BaseBean {

	/**
	 * One entry per row of B01_LeftListViewAdapter, in the same order.
	 */
	public ArrayList<CategoryFirst> data;
}
