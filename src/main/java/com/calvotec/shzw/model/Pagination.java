package com.calvotec.shzw.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page request: page number from 1 and items per page.
 */
public class Pagination {

	public int page;
	public int count;

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("page", page);
		json.put("count", count);
		return json;
	}

	/**
	 * After a failed request the rows already shown stay: the page goes back to the last one they
	 * fill, so the next load-more asks again for the page that failed.
	 */
	public void backTo(int rows) {
		// Rounds up, and count must not be 0. With count 10: 25 rows give page 3, 20 rows give 2,
		// and 0 rows give 0.
		page = (rows + count - 1) / count;
	}
}
