package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * A home floor: a title over up to three goods.
 */
public class HomeData_Floors {

	public String title;
	/**
	 * A floor may have fewer than three entries.
	 */
	public ArrayList<HomeData_Floors_Include> include;
}
