package com.calvotec.shzw.model;

import java.util.ArrayList;

/**
 * Response wrapper whose data is one page of collected goods.
 */
public class CollectBean extends BaseBean {

	public ArrayList<CollectData> data;

	/**
	 * paginated.more tells whether another page can be asked for.
	 */
	public Paginated paginated;
}
