package com.calvotec.shzw.model;

/**
 * One region (country, province, city or district).
 */
public class AddressRegions {

	/**
	 * id is what Address holds in country, province, city or district.
	 */
	public String id;
	public String name;
}
