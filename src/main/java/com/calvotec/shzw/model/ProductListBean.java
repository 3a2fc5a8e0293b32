package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Response wrapper whose data is one page of search results.
 */
public class ProductListBean extends BaseBean {

	public ArrayList<Product> data;

	/**
	 * paginated.more tells whether another page of results exists.
	 */
	public Paginated paginated;
}
