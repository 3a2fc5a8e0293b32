/*
 * Holds a delivery address as parsed from the server and turns its editable part back into JSON
 * for saving.
 */
package com.calvotec.shzw.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address; country, province, city and district are region ids.
 */
public class Address {

	public String address_id;
	public String consignee;
	public String tel;
	public String email;
	public String mobile;
	public String zipcode;
	public String address;
	public String address_name;
	public String country;
	public String province;
	public String city;
	public String district;
	public String province_name;
	public String city_name;
	public String district_name;
	public int default_address;

	/**
	 * Writes the contact fields and the four region ids, but not address_id, the region names or
	 * default_address; org.json removes a key whose value is null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("consignee", consignee);
		json.put("tel", tel);
		json.put("email", email);
		json.put("mobile", mobile);
		json.put("zipcode", zipcode);
		json.put("address", address);
		json.put("country", country);
		json.put("province", province);
		json.put("city", city);
		json.put("district", district);
		return json;
	}
}
