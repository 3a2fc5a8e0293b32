package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Response wrapper whose data is the user's address list.
 */
public class AddressListBean extends BaseBean {

	/**
	 * Each entry is one row of J02_AddressListAdapter.
	 */
	public ArrayList<Address> data;
}
