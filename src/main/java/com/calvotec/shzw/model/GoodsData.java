/*
 * Groups one GoodsInfo with a Paginated value and a list of GoodsComment entries. Each field is
 * public and also has a getter and setter that return or assign it directly.
 */
package com.calvotec.shzw.model;

import java.util.ArrayList;

public class GoodsData {

	public GoodsInfo goods;

	public Paginated page_more;

	public ArrayList<GoodsComment> comments;

	public GoodsInfo getGoods() {
		return goods;
	}

	public void setGoods(GoodsInfo goods) {
		this.goods = goods;
	}

	public Paginated getPage_more() {
		return page_more;
	}

	public void setPage_more(Paginated page_more) {
		this.page_more = page_more;
	}

	public ArrayList<GoodsComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<GoodsComment> comments) {
		this.comments = comments;
	}
}
