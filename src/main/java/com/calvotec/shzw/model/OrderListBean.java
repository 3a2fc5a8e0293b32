package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Response wrapper whose data is one page of orders.
 */
public class OrderListBean extends BaseBean {

	public ArrayList<OrderData> data;

	/**
	 * paginated.more tells whether another page of orders exists.
	 */
	public Paginated paginated;
}
