package com.calvotec.shzw.model;

import java.io.Serializable;

/**
 * Image URLs of a goods in two sizes.
 */
public class Picture implements Serializable {

	/**
	 * The collection list shows thumb.
	 */
	public String thumb;
	public String small;
}
