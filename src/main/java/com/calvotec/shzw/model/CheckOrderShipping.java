package com.calvotec.shzw.model;

/**
 * One shipping choice of a checkout group; shipping_fee is a number as a string.
 */
public class CheckOrderShipping {

	public String shipping_id;
	public String shipping_name;
	/**
	 * Parse shipping_fee for totals; shipping_fee_formated is for display only.
	 */
	public String shipping_fee;
	public String shipping_fee_formated;
}
