/*
 * Plain status record with public fields and no accessors or behaviour.
 */
package com.calvotec.shzw.model;

public class Status {

	/**
	 * succeed : 1 error_code : 0 error_desc :
	 */
	public int succeed;
	public int error_code;
	public String error_desc;

}
