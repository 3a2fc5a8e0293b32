package com.calvotec.shzw.model;

/**
 * Response wrapper carrying the user's info in data.
 */
public class UserBean extends BaseBean {

	/**
	 * Wraps the name and order counts.
	 */
	public UserInfo data;
}
