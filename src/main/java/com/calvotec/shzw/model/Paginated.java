package com.calvotec.shzw.model;

/**
 * Paging answer; more is 1 while further pages exist, else 0.
 */
public class Paginated {

	/**
	 * An int flag, not a boolean; test more == 1.
	 */
	public int more;
}
