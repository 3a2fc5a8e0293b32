package com.calvotec.shzw.model;

/**
 * The user's name and order counts by state (strings).
 */
public class UserInfo {

	public String name;
	public OrderNum order_num;

	public static class OrderNum {
		/**
		 * Counts are strings; parse them before comparing or adding.
		 */
		public String await_pay;
		public String await_ship;
		public String shipped;
		public String finished;
	}
}
