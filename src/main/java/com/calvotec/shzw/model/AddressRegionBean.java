/*
 * Response wrapper whose public data field holds an AddressRegionData; it has no getter or setter.
 */
package com.calvotec.shzw.model;

public class AddressRegionBean extends BaseBean {

	public AddressRegionData data;
}
