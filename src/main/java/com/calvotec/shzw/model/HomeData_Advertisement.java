package com.calvotec.shzw.model;

/**
 * A banner or ad; target_type "goods" (target_info a goods_id) or "web" (target_info a URL).
 */
public class HomeData_Advertisement {

	public String image;
	/**
	 * target_type is a string; compare it with equals against "goods" or "web".
	 */
	public String target_type;
	public String target_info;
}
