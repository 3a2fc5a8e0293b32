/*
 * Pairs an order's OrderData with its Address. Both fields are public and also have plain getters
 * and setters.
 */
package com.calvotec.shzw.model;

public class OrderDetailData {

	public OrderData order_info;

	public Address address_info;

	public Address getAddress_info() {
		return address_info;
	}

	public void setAddress_info(Address address_info) {
		this.address_info = address_info;
	}

	public OrderData getOrder_info() {
		return order_info;
	}

	public void setOrder_info(OrderData order_info) {
		this.order_info = order_info;
	}

}
