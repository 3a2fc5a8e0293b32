/*
 * Collects the lists that make up the home data: top and middle advertisements, hot goods and
 * floors. Each list is public and also has a getter and setter that return or replace it directly.
 * No copy is made, and a list that was never set is null.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * 首页数据
 * 
 */
public class HomeData {

	public ArrayList<HomeData_Advertisement> top_ad;

	public ArrayList<HomeData_Advertisement> middle_ad;

	public ArrayList<HomeData_Goods> hot_goods;

	public ArrayList<HomeData_Floors> floors;

	public ArrayList<HomeData_Advertisement> getTop_ad() {
		return top_ad;
	}

	public void setTop_ad(ArrayList<HomeData_Advertisement> top_ad) {
		this.top_ad = top_ad;
	}

	public ArrayList<HomeData_Floors> getFloors() {
		return floors;
	}

	public void setFloors(ArrayList<HomeData_Floors> floors) {
		this.floors = floors;
	}

	public ArrayList<HomeData_Advertisement> getMiddle_ad() {

		return middle_ad;

	}

	public void setMiddle_ad(ArrayList<HomeData_Advertisement> middle_ad) {
		this.middle_ad = middle_ad;
	}

	public ArrayList<HomeData_Goods> getHot_goods() {
		return hot_goods;
	}

	public void setHot_goods(ArrayList<HomeData_Goods> hot_goods) {
		this.hot_goods = hot_goods;
	}

}
