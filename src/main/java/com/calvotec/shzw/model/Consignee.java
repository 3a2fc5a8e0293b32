package com.calvotec.shzw.model;

/**
 * The address an order is sent to at checkout.
 */
public class Consignee {

	/**
	 * Holds region names, not the region ids that Address has.
	 */
	public String consignee;
	public String tel;
	public String province_name;
	public String city_name;
	public String district_name;
	public String address;
}
