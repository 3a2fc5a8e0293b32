/*
 * Holds a shipping name and number as strings, plus json_data, a list of ShippingInfo entries.
 * Each field is public and also has a getter and setter that read or assign it directly.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class ShippingData {

	public String shipping_name;

	public String shipping_sn;

	public ArrayList<ShippingInfo> json_data;

	public ArrayList<ShippingInfo> getJson_data() {
		return json_data;
	}

	public void setJson_data(ArrayList<ShippingInfo> json_data) {
		this.json_data = json_data;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public String getShipping_sn() {
		return shipping_sn;
	}

	public void setShipping_sn(String shipping_sn) {
		this.shipping_sn = shipping_sn;
	}

}
