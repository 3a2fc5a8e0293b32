/*
 * Holds search filter criteria and converts them to and from org.json objects, handing the nested
 * price range to PriceRange.
 */
package com.calvotec.shzw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {
	public String keywords;
	public String category_id;
	public String sort_by;
	public String brand_id;
	public String kuwei;
	public PriceRange price_range;

	/**
	 * jsonObject转Filter
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// Null input leaves every field unchanged. Otherwise each missing string key becomes an
		// empty string through optString. price_range is always replaced by a new PriceRange,
		// which keeps zeros when the key is absent.
		if (jsonObject != null) {
			keywords = jsonObject.optString("keywords");
			sort_by = jsonObject.optString("sort_by");
			brand_id = jsonObject.optString("brand_id");
			category_id = jsonObject.optString("category_id");
			kuwei = jsonObject.optString("kuwei");

			PriceRange price_range = new PriceRange();
			price_range.fromJson(jsonObject.optJSONObject("price_range"));
			this.price_range = price_range;
		}
	}

	/**
	 * 转JSONOBJECT
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("keywords", keywords);
		json.put("sort_by", sort_by);
		json.put("brand_id", brand_id);
		json.put("category_id", category_id);
		json.put("kuwei", kuwei);
		// price_range is left out of the JSON when it is null. Null string fields are also
		// dropped, because JSONObject.put with a null value removes the key.
		if (price_range != null) {
			json.put("price_range", price_range.toJson());
		}
		return json;

	}

}
