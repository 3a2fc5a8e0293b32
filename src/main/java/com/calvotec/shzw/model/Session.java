package com.calvotec.shzw.model;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session; uid and sid are read again from the "userInfo" preferences on each getInstance.
 */
public class Session {

	public static Session instance;

	public String uid;
	public String sid;

	/**
	 * The one shared instance is overwritten on every call, so a held reference sees the latest
	 * stored values. A missing key gives an empty string, which toJson sends as it is.
	 */
	public static Session getInstance(Context context) {
		if (instance == null) {
			instance = new Session();
		}
		SharedPreferences shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		instance.uid = shared.getString("uid", "");
		instance.sid = shared.getString("sid", "");
		return instance;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", uid);
		json.put("sid", sid);
		return json;
	}
}
