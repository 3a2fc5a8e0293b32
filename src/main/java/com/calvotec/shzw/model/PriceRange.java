/*
 * Holds an integer price range and converts it to and from org.json objects; Filter reads and
 * writes it under its price_range key.
 */
package com.calvotec.shzw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceRange {
	public int price_min;
	public int price_max;

	/**
	 * jsonObject转PriceRange
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// Null input leaves both bounds unchanged. A missing key reads as 0 through optInt, so an
		// empty object gives a range of 0 to 0.
		if (jsonObject != null) {
			price_min = jsonObject.optInt("price_min");
			price_max = jsonObject.optInt("price_max");
		}
	}

	/**
	 * PriceRange转JsonObject
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("price_min", price_min);
		json.put("price_max", price_max);

		return json;

	}
}
