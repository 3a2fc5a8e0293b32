package com.calvotec.shzw.model;

/**
 * One tracking step: what happened and when.
 */
public class ShippingInfo {

	/**
	 * context is the step's text, not an Android Context.
	 */
	public String context;
	public String time;
}
