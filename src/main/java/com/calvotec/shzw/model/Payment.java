package com.calvotec.shzw.model;

import java.io.Serializable;

/**
 * A payment method of an order.
 */
public class Payment implements Serializable {

	/**
	 * pay_id and pay_code identify the method; pay_name is shown.
	 */
	public String pay_id;
	public String pay_code;
	public String pay_name;
}
