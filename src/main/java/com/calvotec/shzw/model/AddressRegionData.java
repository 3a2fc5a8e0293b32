/*
 * Holds a list of AddressRegions and an integer more value. Plain accessors read and assign these
 * fields directly, and the shown code never interprets more.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class AddressRegionData {
	public int more;
	public ArrayList<AddressRegions> regions;

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}

	public ArrayList<AddressRegions> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<AddressRegions> regions) {
		this.regions = regions;
	}

}
